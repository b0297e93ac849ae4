package com.pridalio.android.valreria;

/**
 * Network environment for sending logs; ToastLog maps each mode to the NetworkSendPolicy of the
 * same name.
 */
public enum SendMode {
    ALL, ONLY_WIFI_WITH_FILE_SAVE, ONLY_WIFI_WITHOUT_FILE_SAVE
}
