package com.valreria.core;

public class LogFilter {
    private static final String TAG = LogFilter.class.getName();

    /**
     * Returns true to drop the event. Events with DmpData follow crashStatus, others logStatus. An
     * event without logType throws NullPointerException.
     */
    static boolean shouldFilter(final LogEvent logEvent) {
        boolean logSkip = true; // if a log is skipped to save, logSkip should be true.
        if (logEvent.getParams().get("logType").toString().equals("SessionID")) {
            logSkip = false;
        } else if (logEvent.getParams().get("DmpData") == null) { // normal log
            if (SdkState.logStatus) {
                logSkip = false;
            }
        } else { // crash log
            if (SdkState.crashStatus) {
                logSkip = false;
            }
        }

        return logSkip;
    }
}
