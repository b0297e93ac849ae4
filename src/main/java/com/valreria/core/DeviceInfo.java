/*
 * Builds a plain-text device and memory report that can end with a stack trace, and derives a
 * lasting device identifier. buildDeviceReport prints build fields, heap, system and per-process
 * memory, internal disk and display details into an in-memory stream and returns its bytes;
 * appendDiskInfo supplies the disk line. getDeviceId keeps the identifier in a static field and in
 * preferences. It builds the identifier from the Android ID when one is usable, or from a random
 * UUID otherwise.
 */
package com.valreria.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.valreria.core.internal.util.DisplayInfo;
import com.valreria.core.internal.util.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

class DeviceInfo {
    /**
     * Process-wide cache filled by getDeviceId and accessed under that method's class lock.
     */
    private static String cachedDeviceId;

    public static byte[] buildDeviceReport(final Context context, Throwable t) {
        // The report is written to memory; the PrintStream turns text into bytes with the platform
        // default charset.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(baos);

        // Any exception stops the report where it occurred, but the lines printed so far are still
        // returned.
        try {

            ps.println("Product: " + Build.PRODUCT);
            ps.println("CPU_ABI: " + Build.CPU_ABI);
            ps.println("TAGS: " + Build.TAGS);
            ps.println("VERSION_CODES.BASE: 1");
            ps.println("MODEL: " + Build.MODEL);
            ps.println("SDK: " + Build.VERSION.SDK_INT);
            ps.println("VERSION.RELEASE: " + Build.VERSION.RELEASE);
            ps.println("DEVICE: " + Build.DEVICE);
            ps.println("DISPLAY: " + Build.DISPLAY);
            ps.println("BRAND: " + Build.BRAND);
            ps.println("BOARD: " + Build.BOARD);
            ps.println("FINGERPRINT: " + Build.FINGERPRINT);
            ps.println("ID: " + Build.ID);
            ps.println("MANUFACTURER: " + Build.MANUFACTURER);
            ps.println("USER: " + Build.USER);

            //runtime information
            Runtime info = Runtime.getRuntime();
            // Bytes become kB by integer division: a totalMemory of 8,388,608 bytes gives 8192 kB.
            // Used is total minus free, in kB.
            int totalMem = (int) (info.totalMemory() / 1024);
            int freeMem = (int) (info.freeMemory() / 1024);

            ps.println("[Runtime memory] total: " + totalMem + "kB, used: " + (totalMem - freeMem) + "kB, free: " + freeMem + "kB");

            //android memory information
            if (context != null) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // getSystemService may return null; both null cases print the same fallback line.
                if (activityManager != null) {
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memInfo);
                    ps.println("[MemoryInfo] availMem: " + (int) (memInfo.availMem / 1024) + "kB, lowMemory: " + memInfo.lowMemory);
                } else {
                    ps.println("[MemoryInfo] No Information");
                }
            } else {
                ps.println("[MemoryInfo] No Information");
            }

            //debug memory information
            Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
            // Debug.MemoryInfo fields are already in kB, so they are printed without conversion.
            Debug.getMemoryInfo(debugMemoryInfo);
            ps.println("[Debug.MemoryInfo] dalvikPss: " + debugMemoryInfo.dalvikPss + "kB, dalvikPrivateDirty: "
                    + debugMemoryInfo.dalvikPrivateDirty + "kB, dalvikSharedDirty: " + debugMemoryInfo.dalvikSharedDirty + "kB, nativePss: "
                    + debugMemoryInfo.nativePss + "kB, nativePrivateDirty: " + debugMemoryInfo.nativePrivateDirty + "kB, nativeSharedDirty: "
                    + debugMemoryInfo.nativeSharedDirty + "kB, otherPss: " + debugMemoryInfo.otherPss + "kB, otherPrivateDirty: "
                    + debugMemoryInfo.otherPrivateDirty + "kB, otherSharedDirty: " + debugMemoryInfo.otherSharedDirty + "kB");

            appendDiskInfo("Internal Disk", ps, Environment.getDataDirectory());

            // Uses print, not println, so any line break comes from the string DisplayInfo
            // returns; context may be null at this point.
            ps.print("[Display] " + DisplayInfo.describeDisplays(context));

            if (t != null) {
                // The stack trace goes last, after all device lines.
                t.printStackTrace(ps);
            }
        } catch (Exception e) {
            Log.e("VALRERIA", "[DeviceInfo] getDeviceInformationString error occur : " + e.getMessage());
        }
        ps.close();

        return baos.toByteArray();
    }

    /**
     * Writes one disk line for the given directory. Any failure, including a null directory, is
     * written as a "No information" line instead of being thrown.
     */
    private static void appendDiskInfo(String name, final PrintStream ps, File directory) {
        try {
            if (directory != null) {

                StatFs stat = new StatFs(directory.getPath());
                if (stat != null) {

                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();

                    // Multiplying before dividing keeps the remainder. Example: 4096-byte blocks
                    // with 1000 total and 250 available give 4000 kB total, 1000 kB free and 3000
                    // kB used.
                    long totalSize = blockSize * totalBlocks / 1024L;
                    long availSize = blockSize * availableBlocks / 1024L;
                    long usedSize = blockSize * (totalBlocks - availableBlocks) / 1024L;

                    ps.println("[DiskInfo." + name + "] total: " + totalSize + "kB, used: " + usedSize + "kB, free: " + availSize + "kB");
                } else {
                    ps.println("[DiskInfo." + name + "] No information");
                }
            } else {
                ps.println("[DiskInfo." + name + "] No information");
            }
        } catch (Exception e) {
            ps.println("[DiskInfo] " + name + " No information");
        }
    }

    /**
     * Settings.Secure.ANDROID_ID 값을 리턴
     *
     * @param context {@link Context Application Context}
     * @return String Device Android ID
     */
    public static String getAndroidId(Context context) {
        // Returns null instead of the raw value on SDK levels up to FROYO, when the setting is
        // absent, or when it equals one of the two listed constants, so callers fall back to
        // another identifier.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) || (androidId == null) || "0000000000000000".equals(androidId) || "9774d56d682e549c".equals(androidId)) {
            androidId = null;
        }

        return androidId;
    }

    /**
     * DeviceId 값을 리턴
     *
     * @param context {@link Context Application Context}
     * @return String Device ID
     */
    public synchronized static String getDeviceId(Context context) {
        UUID uuid = null;

        // Lookup order is the static cache, then the stored preference, then a new value. The
        // method is synchronized, so concurrent first calls create only one ID.
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }

        cachedDeviceId = PrefUtils.getString(context, "deviceId");
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }

        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            try {
                // Name-based UUID: the same Android ID always yields the same UUID, so the
                // identifier comes back the same if preferences are cleared.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                uuid = null;
            }
        }

        if (uuid == null) {
            // Without a usable Android ID the value is random and lasts only through the
            // preference written below.
            cachedDeviceId = UUID.randomUUID().toString();
        } else {
            cachedDeviceId = uuid.toString();
        }

        // Stored so later processes find it at the preference step instead of generating a new
        // one.
        PrefUtils.putString(context, "deviceId", cachedDeviceId);
        return cachedDeviceId;
    }
}
