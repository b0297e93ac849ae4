/*
 * Guard helpers that throw when a reference is null or when called on the main thread. The message
 * is passed through String.valueOf, so a null message becomes "null".
 */
package com.valreria.core.internal.util;

import android.os.Looper;

public final class Preconditions {
    public static void checkNotNull(Object reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
    }

    public static void checkNotMainThread(Object errorMessage) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
