/*
 * Holds process-wide static billing settings and turns the user channel plus server phase into a
 * base URL. InAppConfigurationManager writes these fields. The *Registered flags record that a
 * value came from an explicit API call, so the manifest loader lets that value override the
 * manifest meta-data.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.model.UserChannel;

class ConfigStore
{
    static InAppMarket market;
    static long appId;
    /**
     * GF and REAL are the defaults until setConfigurations or setServer overwrite them.
     */
    static UserChannel userChannel = UserChannel.GF;
    static InAppServer server = InAppServer.REAL;
    static boolean appIdRegistered = false;
    static boolean marketRegistered = false;
    static boolean serverRegistered = false;


    // server phase 순서(ordinal)와 user channel에 따라 서버 주소를 결정한다
    static String getBaseUrl()
    {
        String baseUrl;

        if (userChannel.equals(UserChannel.HS))
        {
            // The host is chosen by ordinal, so reordering the InAppServer constants changes which
            // host each phase gets. An ordinal above 3 falls back to the beta host.
            switch (server.ordinal())
            {
            case 0:
                baseUrl = "http://local-billing.example";
                break;
            case 1:
                baseUrl = "https://alpha-billing.example";
                break;
            case 2:
                baseUrl = "https://beta-billing.example";
                break;
            case 3:
                baseUrl = "https://billing.example";
                break;
            default:
                baseUrl = "https://beta-billing.example";
                break;
            }
        } else if (userChannel.equals(UserChannel.GF))
        {
            switch (server.ordinal())
            {
            case 0:
                baseUrl = "http://local-billing.example";
                break;
            case 1:
                baseUrl = "https://alpha-api-iap.example";
                break;
            case 2:
                baseUrl = "https://beta-api-iap.example";
                break;
            case 3:
                // For ordinal 3 the host depends on the locale: a locale such as "kr" uppercases
                // to "KR" and picks the domestic host, while any other locale picks the global
                // one.
                if ("KR".equals(InAppConfigurationManager.getInstance().getLocale().toUpperCase()))
                {
                    baseUrl = "https://api-iap.example";
                } else
                {
                    baseUrl = "https://api-iap-global.example";
                }
                break;
            default:
                baseUrl = "https://beta-api-iap.example";
                break;
            }
        } else
        {
            // Reached only for a channel that is neither of the two handled above, for example a
            // UserChannel constant with no branch here.
            throw new RuntimeException("User channel value is invalid = " + userChannel);
        }

        return baseUrl;
    }
}
