/*
 * A result object implementing INEResult. It carries a success flag, a result code and a result
 * string set at construction, plus a server error code set separately through a setter.
 */
package com.milevo.mobill.api.core;

import com.google.gson.Gson;
import com.milevo.common.INEResult;

public final class InAppResult implements INEResult
{

    public static final int SUCCESS_CODE = 0;
    private boolean isSuccess = false;
    private int resultCode;
    private String resultString;

    /**
     * Stays 0 unless setSourceErrorCode is called, as InAppResponseListener does with -1 or with
     * the server's code.
     */
    private int sourceErrorCode;

    public InAppResult(boolean isSuccess, int resultCode, String resultString)
    {
        this.isSuccess = isSuccess;
        this.resultCode = resultCode;
        this.resultString = resultString;
    }


    /**
     * This two-argument form always builds a failure; a success result needs the three-argument
     * constructor.
     */
    public InAppResult(int resultCode, String resultString)
    {
        this.isSuccess = false;
        this.resultCode = resultCode;
        this.resultString = resultString;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public boolean isSuccess()
    {
        return this.isSuccess;
    }


    @Override
    public int getResultCode()
    {
        return this.resultCode;
    }


    @Override
    public String getResultString()
    {
        return this.resultString;
    }

    @Override
    public String toString()
    {
        // Gson serializes every field, including sourceErrorCode; a null resultString is left out
        // under Gson's default settings.
        return new Gson().toJson(this);
    }

    @Override
    public int getSourceErrorCode()
    {
        return sourceErrorCode;
    }

    public void setSourceErrorCode(int sourceErrorCode)
    {
        this.sourceErrorCode = sourceErrorCode;
    }
}
