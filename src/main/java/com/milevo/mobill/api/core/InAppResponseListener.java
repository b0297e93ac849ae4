/*
 * Turns a server JSON reply with code, message and result fields into an InAppResult for the
 * wrapped callback. Code 0 counts as success and passes the result element along. Any other code
 * records the code and message and goes through onException. onException also handles transport
 * failures and forwards every error to the logging service.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.ResponseListener;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;

import org.json.JSONObject;

public final class InAppResponseListener implements ResponseListener<JSONObject>
{
    /**
     * -1 means no server error code was received, and onException treats it as an unknown failure.
     * It becomes the server's code only when a reply with a non-zero code arrives.
     */
    private int errorCode = -1;
    private String errorMessage;
    private InAppCallback<JsonElement> callback;


    public InAppResponseListener(InAppCallback<JsonElement> inAppCallback)
    {
        callback = inAppCallback;
    }


    @Override
    public void onComplete(JSONObject response)
    {
        JsonObject jsonResult = new JsonParser().parse(response.toString()).getAsJsonObject();
        int errorCode = jsonResult.get("code").getAsInt();

        if (errorCode != 0)
        {
            this.errorCode = errorCode;
            errorMessage = jsonResult.get("message").getAsString();
            onException(new InAppRuntimeException(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED, errorMessage));
        } else
        {
            JsonElement result = jsonResult.get("result");

            if (result == null)
            {
                Logger.d("%s", "response code is success(0), but \"result\" is empty.");
            } else
            {
                // Converts the element to its array or object form; primitive and JSON null
                // elements pass through unchanged.
                result =
                        result.isJsonArray()
                        ? result.getAsJsonArray()
                        : result.isJsonObject() ? result.getAsJsonObject() : result;
            }

            // The result string is the whole raw reply, not just the result field.
            InAppResult inAppResult = new InAppResult(true, InAppResult.SUCCESS_CODE, response.toString());
            if (callback != null)
            {
                callback.onCallback(inAppResult, result);
            }
            Logger.d("InAppResponseListener.onComplete() -> result = %s", jsonResult.toString());
        }
    }


    @Override
    public void onException(Exception e)
    {
        Logger.d("InAppResponseListener.onException(), errorCode = %d, message = %s",
                errorCode, e.getMessage());
        if (errorCode == -1)
        {
            Logger.e(e);
        }

        // Example: a reply with code 5 and message "x" yields MOBILL_RESPONSE_ON_FAILED's code
        // with message "x" and source code 5. A network exception leaves errorCode at -1 and
        // yields MOBILL_SERVER_UNKNOWN_ERROR with its stock message and source code -1.
        InAppResult inAppResult = new InAppResult((errorCode == -1)
                ? InAppExceptionType.MOBILL_SERVER_UNKNOWN_ERROR.getErrorCode()
                : InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                errorCode == -1 ? InAppExceptionType.MOBILL_SERVER_UNKNOWN_ERROR.getMessage() : e.getMessage());
        inAppResult.setSourceErrorCode(errorCode);

        if (callback != null)
        {
            callback.onCallback(inAppResult, null);
        }

        NeloService.debug(errorCode, e.getMessage());
    }
}
