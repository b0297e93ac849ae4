/*
 * Holds SDK settings in static fields shared across the package, among them the URL list that
 * NetworkInsightsThread probes and the apiVersion it tags events with. dump writes each field to
 * the debug log under the caller's tag.
 */
package com.valreria.core;

import com.valreria.core.internal.util.DebugLog;

import org.json.JSONArray;

class SdkState {

    static String apiVersion;
    static boolean logStatus;
    static boolean crashStatus;
    static boolean networkInsightsStatus;
    static JSONArray performanceUrlList;

    static void dump (String tag) {
        DebugLog.debugLog(tag, "--------------------------------------------------------");
        DebugLog.debugLog(tag, "apiVersion : " + apiVersion);
        DebugLog.debugLog(tag, "logStatus : " + logStatus);
        DebugLog.debugLog(tag, "crashStatus : " + crashStatus);
        DebugLog.debugLog(tag, "networkInsightsStatus : " + networkInsightsStatus);
        DebugLog.debugLog(tag, "performanceUrlList : " + performanceUrlList);
        DebugLog.debugLog(tag, "---------------------------------------------------------");
    }

}
