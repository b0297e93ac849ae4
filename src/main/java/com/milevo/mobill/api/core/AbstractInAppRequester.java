/*
 * Builds and sends the JSON HTTP requests of the billing client: reservation, incomplete-purchase
 * query, item queries, multiple verification and log upload. Each URI is the ConfigStore base URL
 * plus an ApiEndpoint path, and some paths have the market id or app id formatted into them. Each
 * request is built with AbstractRequest.Builder and run by JSONRequestRunner, with the caller's
 * InAppCallback wrapped in an InAppResponseListener. log writes to logcat through Logger and also
 * posts a formatted message to the log endpoint, ignoring the reply. Single verification is left
 * to subclasses.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInAppRequester {

    public static final int DEFAULT_SUCCESS_CODE = 0;
    public static final int DEFAULT_FAILED_CODE = -1;
    /**
     * Request and response key names. The request builders below spell some of the same keys as
     * literals, so renaming a constant does not change what those requests send.
     */
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String RESPONSE_CODE_KEY = "code";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_RESULT_KEY = "result";
    public static final String HTTP_RESPONSE = "HTTP Response :";
    public static final String HTTP_REQUEST = "HTTP Request :";
    public static final String PAYMENT_SEQ_KEY = "paymentSeq";
    public static final String APP_SEQ_KEY = "appSeq";
    public static final String USER_CHANNEL_KEY = "userChannel";
    public static final String USER_KEY = "userKey";
    public static final String BILLING_ID_KEY = "billingUserId";
    public static final String LOCATION_KEY = "location";
    public static final String ITEM_SEQ_KEY = "itemSeq";
    public static final String CURRENCY_KEY = "currency";
    public static final String PRICE_KEY = "price";
    public static final String RECEIPT_KEY = "receipt";
    public static final String VERIFY_TYPE_KEY = "verifyType";
    public static final String SIGNATURE_KEY = "signature";
    public static final String LOG_LEVEL = "logLevel";
    public static final String LOG_MESSAGE = "body";
    public static final String MARKET_APP_KEY = "marketAppId";
    public static final String MARKET_ITEM_KEY = "marketItemId";

    /**
     * The RESERVE path is used as a String.format pattern with the current market id as its only
     * argument. The two verify URIs below are built the same way.
     */
    protected String getReserveApiUri() {

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigStore.getBaseUrl());
        sb.append(String.format(ApiEndpoint.RESERVE.getPath(), ConfigStore.market.getMarketId()));

        return sb.toString();
    }

    protected String getVerifyApiUri() {

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigStore.getBaseUrl());
        sb.append(String.format(ApiEndpoint.VERIFY.getPath(), ConfigStore.market.getMarketId()));

        return sb.toString();
    }

    protected String getMultipleVerifyApiUri() {

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigStore.getBaseUrl());
        sb.append(String.format(ApiEndpoint.MULTIPLE_VERIFY.getPath(), ConfigStore.market.getMarketId()));

        return sb.toString();
    }

    /**
     * The QUERY_PURCHASES path is appended as-is, with no formatting. getConsueApiUri treats
     * CONSUME the same way.
     */
    protected String getQueryPurchasesApiUri() {

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigStore.getBaseUrl());
        sb.append(ApiEndpoint.QUERY_PURCHASES.getPath());

        return sb.toString();
    }

    protected String getConsueApiUri() {

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigStore.getBaseUrl());
        sb.append(ApiEndpoint.CONSUME.getPath());

        return sb.toString();
    }

    /**
     * The app id comes from ConfigStore.appId here, while the request bodies take it from
     * InAppConfigurationManager.
     */
    protected String getQueryItemsApiUri() {

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigStore.getBaseUrl());
        sb.append(String.format(ApiEndpoint.QUERY_ITEMS.getPath(), ConfigStore.appId));

        return sb.toString();
    }

    protected String getLogUri() {

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigStore.getBaseUrl());
        sb.append(ApiEndpoint.LOG.getPath());

        return sb.toString();
    }

    public abstract void requestVerification(JSONObject paramObject,
            InAppCallback<JsonElement> callback);

    /**
     * Wraps the array under the key verfiyPaymentList, spelled exactly as the server receives it,
     * and posts it as a JSON body to the multiple-verify URI.
     */
    public void requestMultipleVerification(JSONArray jsonArr, InAppCallback<JsonElement> callback)
            throws JSONException {

        JSONObject params = new JSONObject();
        params.put("verfiyPaymentList", jsonArr);

        AbstractRequest.Builder builder =
                new AbstractRequest.Builder(getMultipleVerifyApiUri())
                        .method(HttpMethod.POST)
                        .enableJsonBody(true)
                        .params(params);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * The user id is sent twice, as both userKey and billingUserId. Any JSONException while
     * building the body is rethrown as an unchecked InAppRuntimeException, so callers only see
     * failures through that exception or the callback.
     */
    public final void requestReservation(INEItem item, InAppCallback<JsonElement> callback) {

        JSONObject params = new JSONObject();
        try {
            params.put("appSeq", InAppConfigurationManager.getInstance().getAppId());
            params.put("itemSeq", item.getItemId());
            params.put("currency", item.getCurrency());
            params.put("price", item.getPrice());
            params.put("userChannel", InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put("userKey", InAppConfigurationManager.getInstance().getUserSession().getUserId());
            params.put("billingUserId", InAppConfigurationManager.getInstance().getUserSession().getUserId());
            params.put("location", InAppConfigurationManager.getInstance().getLocale());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder =
                new AbstractRequest.Builder(getReserveApiUri())
                        .method(HttpMethod.POST)
                        .enableJsonBody(true)
                        .params(params);
        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Sends only the app, user channel and user key. The server's answer goes to the callback
     * unchanged.
     */
    public final void queryIncompletedPurchases(InAppCallback<JsonElement> callback) {

        JSONObject params;
        try {
            params = new JSONObject();
            params.put("appSeq", InAppConfigurationManager.getInstance().getAppId());
            params.put("userChannel", InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put("userKey", InAppConfigurationManager.getInstance().getUserSession().getUserId());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder =
                new AbstractRequest.Builder(getQueryPurchasesApiUri())
                        .method(HttpMethod.POST)
                        .enableJsonBody(true)
                        .params(params);
        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Get item list on server app
     * 
     */
    public final void queryItems(InAppCallback<JsonElement> callback) {
        AbstractRequest.Builder builder =
                new AbstractRequest.Builder(getQueryItemsApiUri())
                        .method(HttpMethod.GET)
                        .enableJsonBody(true);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Get TC console item list on server app
     * 
     */
    public final void queryTCConsoleItems(InAppCallback<JsonElement> callback) {
        // Uses the same URI as queryItems; the only difference is the extra isAllItem=true
        // parameter.
        AbstractRequest.Builder builder =
                new AbstractRequest.Builder(getQueryItemsApiUri())
                        .method(HttpMethod.GET)
                        .enableJsonBody(true)
                        .addParameter("isAllItem", true);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * @see #log(int, Payment, String...)
     *
     */
    public final void log(int level, String... logMsgs) {
        // Passing no Payment means a non-error message uploads in the short format, without the
        // configuration.
        log(level, null, logMsgs);
    }

    /**
     * We will record logged message on local and remote server(Mobill).
     * 
     * @param level Android log priority of the message.
     * @param logMsgs Composite values of message
     */
    public final void log(int level, Payment payment, String... logMsgs) {
        // Adds a null throwable and delegates.
        log(level, payment, null, logMsgs);
    }

    /**
     * We will record logged message on local and remote server(Mobill).
     * 
     * @param level Android log priority of the message.
     * @param payment model holding paymentSeq etc.
     * @param t exception thrown for error
     * @param logMsgs Composite values of message
     */
    public final void log(int level, Payment payment, Throwable t, String... logMsgs) {
        /**
         * callback for the remote log request; its result is ignored.
         */
        InAppCallback<JsonElement> callback =
                new InAppCallback<JsonElement>() {
                    // The upload's reply is discarded, so a failed log upload never reaches any
                    // caller.
                    @Override
                    public void onCallback(INEResult result, JsonElement response) {
                        // do nothing
                    }
                };

        // Log on adb logcat
        StringBuilder allMsgs = new StringBuilder();
        // Joins the parts with ", "; for example log(INFO, "a", "b") yields "a, b".
        for (int i = 0; i < logMsgs.length; i++) {
            if (i != 0) {
                allMsgs.append(", ");
            }
            allMsgs.append(logMsgs[i]);
        }

        // The local logcat line receives the throwable whichever remote format is chosen below.
        Logger.printLog(level, allMsgs.toString(), t);

        // trace on Mobill server
        JSONObject params = new JSONObject();
        try {
            String logLevel = "UNKNOWN";

            // Maps an Android log priority to its name. Any other integer is sent as UNKNOWN.
            if (level == android.util.Log.ASSERT) {
                logLevel = "ASSERT";
            } else if (level == android.util.Log.VERBOSE) {
                logLevel = "VERBOSE";
            } else if (level == android.util.Log.DEBUG) {
                logLevel = "DEBUG";
            } else if (level == android.util.Log.ERROR) {
                logLevel = "ERROR";
            } else if (level == android.util.Log.INFO) {
                logLevel = "INFO";
            } else if (level == android.util.Log.WARN) {
                logLevel = "WARN";
            }

            params.put(LOG_LEVEL, logLevel);

            StringBuilder logContent = new StringBuilder();
            // Three formats are possible. With a Payment, the message includes the payment and the
            // configuration. Without one, an ERROR includes the configuration and, if a throwable
            // is given, its stack trace. Any other level sends only the user id and message.
            if (payment != null) {
                logContent.append(String
                        .format("[AOS][%s][userID: %s][msg: %s], [payment: %s], [configuration: %s]",
                                "1.5.0",
                                InAppConfigurationManager.getInstance().getUserSession().getUserId(),
                                allMsgs.toString(), payment, printConfiguration()));
            } else if (level == android.util.Log.ERROR) {
                logContent.append(String.format(
                        "[AOS][%s][userID: %s][msg: %s], [configuration: %s]",
                        "1.5.0",
                        InAppConfigurationManager.getInstance().getUserSession().getUserId(),
                        allMsgs.toString(), printConfiguration()));

                // The stack trace is uploaded only on this path. When a Payment is supplied, the
                // throwable reaches logcat only.
                if (t != null) {
                    logContent.append(String.format(", [stacktrace: %s]",
                            android.util.Log.getStackTraceString(t)));
                }
            } else {
                logContent.append(String.format("[AOS][%s][userID: %s][msg: %s]",
                        "1.5.0",
                        InAppConfigurationManager.getInstance().getUserSession().getUserId(),
                        allMsgs.toString()));
            }

            params.put(LOG_MESSAGE, logContent.toString());
            params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession()
                    .getUserId());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder =
                new AbstractRequest.Builder(getLogUri())
                        .method(HttpMethod.POST)
                        .enableJsonBody(true)
                        .params(params);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Lists the market, the app id, the user id (or "anonymous user" when there is no session) and
     * the server name. For a server value outside the four listed cases, nothing is appended for
     * it.
     */
    private static String printConfiguration() {
        StringBuilder result = new StringBuilder();
        result.append("getMarket(): ").append(InAppConfigurationManager.getInstance().getMarket());
        result.append(", getAppId(): ").append(InAppConfigurationManager.getInstance().getAppId());
        if (InAppConfigurationManager.getInstance().getUserSession() != null) {
            result.append(", getUserId(): ").append(
                    InAppConfigurationManager.getInstance().getUserSession().getUserId());
        } else {
            result.append(", getUserId(): ").append("anonymous user");
        }
        switch (InAppConfigurationManager.getInstance().getServer()) {
        case ALPHA:
            result.append(", getServer(): ").append("InAppServer.ALPHA");
            break;

        case BETA:
            result.append(", getServer(): ").append("InAppServer.BETA");
            break;

        case LOCAL:
            result.append(", getServer(): ").append("InAppServer.LOCAL");
            break;

        case REAL:
            result.append(", getServer(): ").append("InAppServer.REAL");
            break;

        default:
            break;
        }

        return result.toString();
    }

    public static enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    public static enum VerifyType {
        PURCHASE, CONSUME
    }
    
}
