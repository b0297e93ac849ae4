/*
 * Returns the fallback when a value is null or empty. Objects are checked through toString, so one
 * that renders empty also falls back.
 */
package com.valreria.core.internal.util;

import android.text.TextUtils;

public class StringUtils {
    public static String valueOrDefault(String value, String defaultValue) {
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public static String valueOrDefault(Object value, String defaultValue) {
        return value != null ? valueOrDefault(value.toString(), defaultValue) : defaultValue;
    }
}
