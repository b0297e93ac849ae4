/*
 * Installs itself as the process-wide uncaught exception handler, reports each uncaught throwable
 * through ValreRia.logException, then passes it on to the handler that was installed before it.
 */
package com.valreria.core;

import com.valreria.core.internal.util.StringUtils;

/**
 * Crash Handler Class<br>
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static String LOG_TAG = "VALRERIA." + CrashHandler.class.getName();

    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The previous handler is captured before it is replaced, so a second instance would chain to
     * the first.
     */
    CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            reportCrash(ex);
            defaultHandler.uncaughtException(thread, ex);
        } catch (Exception e) {
            // Reporting failed, but the crash still goes to the previous handler.
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Report Crash
     *
     * @param ex {@link Throwable Exception Object}
     */
    private void reportCrash(Throwable ex) {
        if (ex != null) {
            ValreRia.logException(ex, StringUtils.valueOrDefault(ex.getCause(), ex.getMessage()), ex.toString());
        } else {
            ValreRia.logException(null, "ValreRia Crash Log", "UNKNOWN CRASH");
        }
    }
}
