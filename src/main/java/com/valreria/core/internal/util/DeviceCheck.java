package com.valreria.core.internal.util;

import android.os.Build;

import java.io.File;

/**
 * Rooted-device check, reported as the "Rooted" default param: a build signed with test keys, or
 * an su binary in one of the usual places.
 */
class DeviceCheck {
    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/data/local/su",
    };

    DeviceCheck() {
    }

    boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
