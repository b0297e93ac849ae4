/*
 * Lets subclasses hear only about changes in the active network's type, for example Wi-Fi to
 * mobile; repeat broadcasts for the type remembered from the last call are swallowed.
 */
package com.valreria.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectivityChangeReceiver.class.getName();

    /**
     * Type of the last active network seen; null before the first broadcast and after any
     * broadcast with no active network.
     */
    private Integer lastNetworkType;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (!isSameNetworkType(info)) {
                onNetworkChanged(info);
            }
        }
    }

    private boolean isSameNetworkType(NetworkInfo networkInfo) {
        boolean isSame = false;
        Integer networkType = null;

        if (networkInfo != null) {
            networkType = networkInfo.getType();
        }

        // A null on either side never counts as the same, so while no network is active every
        // broadcast reaches onNetworkChanged with null.
        if (lastNetworkType != null && networkType != null && lastNetworkType.equals(networkType)) {
            isSame = true;
        } else {
            lastNetworkType = networkType;
        }

        return isSame;
    }

    public abstract void onNetworkChanged(NetworkInfo networkInfo);

}
