/*
 * Gates info-level logging behind a process-wide static flag that starts off, and prefixes each
 * message with "[DLOG]" when enabled.
 */
package com.valreria.core.internal.util;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debugLog(String tag, String msg) {
        if (enabled) {
            Log.i(tag, "[DLOG] " + msg);
        }
    }
}
