/*
 * Gathers device facts as strings: locale language, telephony operator and country, a random
 * uppercase UUID, and root status from a shared checker. Empty values are replaced with "Unknown".
 */
package com.valreria.core.internal.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    private static DeviceCheck checker = new DeviceCheck();

    /**
     * Package-private so callers that already hold a manager can reuse it. A null manager and an
     * empty ISO code both give "Unknown".
     */
    static String getCountryIso(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return "Unknown";
        }
        return StringUtils.valueOrDefault(telephonyManager.getNetworkCountryIso(), "Unknown");
    }

    public static String getLanguage() {
        return StringUtils.valueOrDefault(Locale.getDefault().getLanguage(), "Unknown");
    }

    public static boolean isRooted() {
        return checker.isRooted();
    }

    public static String generateUuid() {
        return StringUtils.valueOrDefault(UUID.randomUUID(), "-").toUpperCase();
    }

    /**
     * A missing telephony service returns an empty string, while an empty operator name returns
     * "Unknown". The context must not be null.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return StringUtils.valueOrDefault(manager.getNetworkOperatorName(), "Unknown");
        }
        return "";
    }

    public static String getNetworkCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return getCountryIso(manager);
        }
        return "";
    }
}
