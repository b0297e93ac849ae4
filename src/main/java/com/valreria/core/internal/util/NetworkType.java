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
     * A null context, a missing ConnectivityManager or no active network each log a warning and
     * return "No Connection".
     */
    public static String getNetworkType(Context context) {
        String networkType = "No Connection";
        if (context == null) {
            Log.w(tag, "getCurrentNetwork  context is null : " + networkType);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager == null) {
                Log.w(tag, "getCurrentNetwork  connectivityManager is null : " + networkType);
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    Log.w(tag, "getCurrentNetwork  networlList is null : " + networkType);
                } else {
                    int type = networkInfo.getType();
                    // The three switches run in order, and later matches overwrite earlier ones.
                    // This one resets every type except 7 and 9 to "No Connection". For example,
                    // type 4 on API 21 becomes "No Connection" here and "Cellular" in the next
                    // switch.
                    if (Build.VERSION.SDK_INT >= 13) {
                        switch (type) {
                            case 7:
                                networkType = "Bluetooth";
                                break;
                            case 9:
                                networkType = "Ethernet";
                                break;
                            default:
                                networkType = "No Connection";
                                break;
                        }
                    }
                    // Types 2 through 5 all count as cellular, and type 6 is WiMAX.
                    if (Build.VERSION.SDK_INT >= 8) {
                        switch (type) {
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                networkType = "Cellular";
                                break;
                            case 6:
                                networkType = "WIMAX";
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs on every API level. A type matched by no switch, such as 8, stays "No
                    // Connection".
                    switch (type) {
                        case 0:
                            networkType = "Cellular";
                            break;
                        case 1:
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
