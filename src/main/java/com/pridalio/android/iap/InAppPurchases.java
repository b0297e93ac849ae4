/*
 * Holds the SDK version string and one shared InAppPurchaseImpl in the static field InAppPurchase,
 * and reads the app id and release flag from the InAppConfigurationManager singleton.
 */
package com.pridalio.android.iap;

import com.milevo.mobill.api.core.InAppConfigurationManager;

public class InAppPurchases {

    public static final String SDK_VERSION = "1.5.0";

    public static final InAppPurchase InAppPurchase = new InAppPurchaseImpl();

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static long getAppId() {
        return InAppConfigurationManager.getInstance().getAppId();
    }

    public static boolean isRelease() {
        return InAppConfigurationManager.getInstance().isRelease();
    }
}
