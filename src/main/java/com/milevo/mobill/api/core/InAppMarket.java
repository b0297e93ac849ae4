/*
 * Lists the supported markets. Each constant carries its id string, a handler factory class name
 * and whether it supports inventory queries. getValue resolves an id string back to a constant by
 * linear search over values().
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;

public enum InAppMarket
{
    TEST("TEST", "com.milevo.mobill.api.local.LocalInAppHandlerFactory", false),
    GG("GG", "com.milevo.mobill.api.google.GoogleInAppHandlerFactory", true),
    TS("TS", "com.milevo.mobill.api.tstore.TStoreInAppHandlerFactory", true),
    ONGATE("ONGATE", "com.milevo.mobill.api.ongate.OnGateInAppHandlerFactory", true),
    ONESTORE("ONESTORE", "", false);

    private String marketId       = null;
    private String className      = null;
    private boolean isSupportedInventory = false;


    InAppMarket(String marketId, String className, boolean isSupportedInventory)
    {
        this.marketId = marketId;
        this.className = className;
        this.isSupportedInventory = isSupportedInventory;
    }


    public String getMarketId()
    {
        return this.marketId;
    }


    String getClassName()
    {
        return this.className;
    }


    public boolean isSupportedInventory()
    {
        return isSupportedInventory;
    }


    /**
     * Compares against marketId rather than the constant name, though for every constant here the
     * two are equal. A null marketId throws NullPointerException, and an id with no match throws
     * UNSUPPORTED_MARKET.
     */
    public static InAppMarket getValue(String marketId)
    {
        for (InAppMarket v : values())
        {
            if (marketId.equals(v.getMarketId()))
            {
                return v;
            }
        }

        throw new InAppRuntimeException(InAppExceptionType.UNSUPPORTED_MARKET, marketId);
    }
}
