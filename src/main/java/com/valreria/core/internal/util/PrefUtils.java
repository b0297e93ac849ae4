package com.valreria.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SDK's own private preferences file.
 */
public class PrefUtils {
    private static final String PREFS_NAME = "com.valreria.core.prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
