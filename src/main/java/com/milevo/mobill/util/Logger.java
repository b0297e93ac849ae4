/*
 * A static logging facade that writes to the Android log under a changeable tag and prints nothing
 * until enableLog is called. Error calls always forward to NeloService whatever the switch says,
 * then print locally only when enabled. Each printed line is prefixed with the caller's method,
 * file and line, taken from the current stack trace.
 */
package com.milevo.mobill.util;

import android.util.Log;

import com.milevo.mobill.service.NeloService;

import java.util.Locale;

public class Logger {
    public static String tagName = "IAP";
    private static final int NELO_DEFAULT_CODE = 0;
    /**
     * Volatile, so a toggle made on one thread is seen by logging calls on others.
     */
    private static volatile boolean DISABLED = true;

    private Logger() {

    }

    public static void setTag(String tag) {
        Logger.tagName = tag;
    }

    public static boolean isEnable(){
        return DISABLED == false;
    }

    public static void enableLog() {
        DISABLED = false;
    }

    public static void disableLog() {
        DISABLED = true;
    }

    public static void v(String message) {
        if (!DISABLED)
            printLog(Log.VERBOSE, message, null);
    }

    public static void v(String format, Object... args) {
        if (!DISABLED)
            printLog(Log.VERBOSE, String.format(format, args), null);
    }

    public static void d(String message) {
        if (!DISABLED)
            printLog(Log.DEBUG, message, null);
    }

    public static void d(String format, Object... args) {
        if (!DISABLED)
            printLog(Log.DEBUG, String.format(format, args), null);
    }

    public static void i(String format, Object... args) {
        if (!DISABLED)
            printLog(Log.INFO, String.format(format, args), null);
    }

    public static void e(Throwable e, String format, Object... args) {
        // Formatting happens before the switch check because the message also goes to NeloService;
        // a bad format string throws even when printing is off.
        String msg = String.format(format, args);
        NeloService.error(e, NELO_DEFAULT_CODE, msg);
        if (!DISABLED)
            printLog(Log.ERROR, msg, e);
    }

    public static void e(Throwable e) {
        NeloService.error(e, NELO_DEFAULT_CODE, e.getMessage());
        if (!DISABLED)
            printLog(Log.ERROR, e.getMessage(), e);
    }

    public static void printLog(int logLevel, String msg, Throwable e) {
        // Checked again because printLog is public and can be called directly.
        if (!DISABLED) {
            String logStr = msg;

            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            if (trace != null) {
                try {
                    if (e != null) {
                        // Index 4 fits the path of one Logger method into printLog; calling
                        // printLog directly reports a different frame.
                        logStr = String.format(Locale.KOREAN, "%s(%s:%d)::%s::stackTrace:%s", trace[4].getMethodName(), trace[4].getFileName(), trace[4].getLineNumber(), msg, Log.getStackTraceString(e));
                    } else {
                        logStr = String.format(Locale.KOREAN, "%s(%s:%d)::%s", trace[4].getMethodName(), trace[4].getFileName(), trace[4].getLineNumber(), msg);
                    }
                } catch (ArrayIndexOutOfBoundsException exception) {
                    // A stack too short for index 4 replaces the whole message with the exception
                    // text.
                    logStr = exception.toString();
                }
            }
            Log.println(logLevel, tagName, logStr);
        }
    }

}
