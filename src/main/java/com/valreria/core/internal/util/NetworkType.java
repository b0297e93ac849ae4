/*
 * Maps the active connection's ConnectivityManager type to a label such as "Wi-Fi", "Cellular",
 * "Ethernet", "Bluetooth" or "WIMAX". The three switches run in sequence, so a later matching case
 * overrides an earlier one. A missing context, manager or active network leaves "No Connection"
 * and logs a warning.
 */
package com.valreria.core.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkType {
    public static final String[] cellularInterfaces = new String[]{"rmnet", "ppp", "pdp", "pnp", "rmnet_sdio", "uwbr", "wimax", "vsnet", "usb", "ccmni", "eth"};
    private static boolean enabled = true;
    private static final String tag = ("VALRERIA." + NetworkType.class.getName());
    public static final String[] wifiInterfaces = new String[]{"wlan", "eth", "tiwlan", "athwlan", "ra"};

    /**
     * Also returns "No Connection" for an active network whose type no switch names, such as VPN
     * on API 13 or later.
     */
    public static String getNetworkType(Context context) {
        String networkType = "No Connection";
        if (context == null) {
            Log.w(tag, "getCurrentNetwork  context is null : " + networkType);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Log.w(tag, "getCurrentNetwork  connectivityManager is null : " + networkType);
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    Log.w(tag, "getCurrentNetwork  networlList is null : " + networkType);
                } else {
                    int type = networkInfo.getType();
                    // From API 13 this first switch sets every type other than Bluetooth and
                    // Ethernet to "No Connection", and the later switches can still replace that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        switch (type) {
                            case ConnectivityManager.TYPE_BLUETOOTH:
                                networkType = "Bluetooth";
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                networkType = "Ethernet";
                                break;
                            default:
                                networkType = "No Connection";
                                break;
                        }
                    }
                    // From API 8 the secondary mobile types (MMS, SUPL, DUN, HIPRI) count as
                    // cellular. Unmatched types keep the value from the first switch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        switch (type) {
                            case ConnectivityManager.TYPE_MOBILE_MMS:
                            case ConnectivityManager.TYPE_MOBILE_SUPL:
                            case ConnectivityManager.TYPE_MOBILE_DUN:
                            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                networkType = "Cellular";
                                break;
                            case ConnectivityManager.TYPE_WIMAX:
                                networkType = "WIMAX";
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs last on every API level, so plain mobile and Wi-Fi override anything
                    // set above. Example: TYPE_WIFI on API 13 first gets "No Connection", is left
                    // alone by the second switch, then becomes "Wi-Fi" here.
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                            networkType = "Cellular";
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            networkType = "Wi-Fi";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return networkType;
    }
}
