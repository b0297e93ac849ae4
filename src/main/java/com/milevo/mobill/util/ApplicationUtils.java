/*
 * Reads package and device data for the running app: manifest meta-data, a device identifier, and
 * a digest of the app's signing certificate. The identifier is ANDROID_ID joined with the build
 * serial, hashed with SHA-1 and written as lowercase hex. Failures in the caught lookups are
 * logged through Logger or turn into null or empty results rather than exceptions.
 */
package com.milevo.mobill.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Base64;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationUtils {
    private static final String TAG = "[ApplicationManager]";

    /**
     * Returns null when the package lookup fails; the failure is logged as an error.
     */
    public static Bundle getAndroidManifestMetaData(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (NameNotFoundException e) {
            Logger.e(e, "%s", e.getMessage());
        }
        return metaData;
    }

    private static String getDeviceSerialNumber() {
        String serial = "";
        try {
            // Reflection is used, and any exception, including a missing field, leaves the empty
            // string, so the identifier then hashes ANDROID_ID alone.
            Field field = Build.class.getField("SERIAL");
            serial = (String) field.get(null);
        } catch (Exception ignore) {
        }
        return serial;
    }

    public static String getDeviceIdentifierId(Context context) {
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        // The null check keeps a missing ANDROID_ID from being hashed as the text "null" plus the
        // serial.
        return androidId == null ? null : sha1hash(androidId + getDeviceSerialNumber());
    }


    private static final String HASH_ALGORITHM_SHA1 = "SHA-1";

    private static String sha1hash(String input) {
        return hashWithAlgorithm(HASH_ALGORITHM_SHA1, input);
    }

    private static String hashWithAlgorithm(String algorithm, String input) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // getBytes uses the platform default charset.
        messageDigest.update(input.getBytes());

        byte[] hash = messageDigest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : hash) {
            // Each byte becomes two hex digits, high nibble first; the loop body runs twice
            // because two_halfs++ < 1 is true only at 0. For example, byte 0xA3 gives 10, which is
            // 'a', then 3, which is '3', so the output is "a3".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                builder.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }

        return builder.toString();
    }

    public static final String getKeyHash(Context context){


        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The return sits inside the loop, so only the first signature is digested, and an
            // empty array falls through to "".
            for (int i = 0; i < info.signatures.length; i++) {
                Signature signature = info.signatures[i];
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and ends with a newline, so callers comparing the
                // value may need to trim it.
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (NameNotFoundException e) {
            Logger.d("getKeyHas Error:%s", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.d("getKeyHas Error:%s", e.getMessage());
        }

        return "";
    }

}
