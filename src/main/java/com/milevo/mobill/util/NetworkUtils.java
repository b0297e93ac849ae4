/*
 * Answers device network and region questions: a two-letter country code, whether any network or
 * Wi-Fi is connected, and a local IP address. The SIM country is cached in a static field after
 * its first lookup, so later calls do not query the telephony service again.
 */
package com.milevo.mobill.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class NetworkUtils {

    /**
     * Null means not yet looked up; an empty result is cached like any other value, so only a null
     * answer is requested again.
     */
    private static String simCountryIso;

    private NetworkUtils() {
    }

    public static String getLocale(Context context) {
        // Examples: SIM "kr" gives "kr"; an empty SIM country with default locale "US" gives "US";
        // both empty give "ZZ". Longer values are cut to their first two characters.
        String localeCountryIso = "ZZ";
        // This local shadows the static cache, so the truncation below changes only the returned
        // value, not the cached string.
        String simCountryIso = getSimCountry(context);
        if (ObjectUtils.isEmpty(simCountryIso)) {
            localeCountryIso = Locale.getDefault().getCountry();
            if (ObjectUtils.isEmpty(localeCountryIso)) {
                localeCountryIso = "ZZ";
            } else if (localeCountryIso.length() > 2) {
                localeCountryIso = localeCountryIso.substring(0, 2);
            }
        } else if (simCountryIso.length() > 2) {
            simCountryIso = simCountryIso.substring(0, 2);
            localeCountryIso = simCountryIso;
        } else {
            localeCountryIso = simCountryIso;
        }
        return localeCountryIso;
    }

    public static boolean isNetworkConnected(Context context) {
        // A missing connectivity service is treated as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null ? false : info.isConnected();
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Only the Wi-Fi network type is checked, so a connection on another network type
            // still returns false here.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info == null ? false : info.isConnected();
        }
    }

    public static String getLocalIpAddress() {
        // Stays "N/A" when no non-loopback address exists or enumeration throws; both IPv4 and
        // IPv6 addresses qualify, so the result may be in either form.
        String ipAddress = "N/A";
        try {
            // The last non-loopback address found wins
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipAddress = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e(e, "%s", e.getMessage());
        }
        return ipAddress;
    }

    private static String getSimCountry(Context context) {
        if (simCountryIso == null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountryIso = manager.getSimCountryIso();
        }
        return simCountryIso;
    }

}
