package com.valreria.core;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valreria.core.internal.util.DebugLog;

/**
 * Bounded FIFO between the logging calls and LogSendThread, holding at most 2500 events.
 */
class LogQueue {

    final String tag = "VALRERIA";
    private int capacity = 2500;
    private final BlockingQueue<LogEvent> queue = new LinkedBlockingQueue<>(capacity);

    private boolean duplicateEnabled = true;
    private DuplicateChecker duplicateFilter = new DuplicateChecker();

    // Duplicate Filter Setting
    void setDuplicateEnabled(boolean enabled) {
        DebugLog.debugLog(tag, "setDuplicate : " + enabled);
        this.duplicateEnabled = enabled;
    }

    public void add(LogEvent event) {
        try {
            DebugLog.debugLog("put", "size : " + queue.size());
            // When the queue is full, the oldest event is discarded so the newest one is kept.
            if (queue.size() >= capacity) {
                queue.poll();
            }
            queue.put(event);
        } catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    synchronized int size() {
        return queue.size();
    }

    /**
     * Returns true when the event must not be sent, either because console settings filter it or
     * because DuplicateChecker saw it already. A kept crash event restarts the session.
     */
    private boolean isSkipped(LogEvent logEvent) {
        // Filter
        boolean skip = true; // log should be skipped

        // if a log is skipped to save, logSkip should be true.
        if (LogFilter.shouldFilter(logEvent)) {
            DebugLog.debugLog(tag, "logFilter : " + logEvent.getParams().toString());
        }
        // Duplicate Filter
        else {
            HashMap data = logEvent.getParams();
            if (duplicateEnabled && duplicateFilter.isDuplicate(logEvent)) {
                DebugLog.debugLog(tag, "duplicateFilter : " + data.toString());
            }
            // Saved log
            else {
                if (data != null && data.containsKey("DmpData")) {
                    SessionManager.restartSession();
                }
                skip = false;
            }
        }
        return skip;
    }


    /**
     * Blocks in take() until one event is queued, then drains at most 200 more, so one call
     * returns up to 201 events as a JSON array string. lncBulkIndex numbers positions 0 to 200 in
     * drain order, and skipped events still use up their index. Queued events are drained even
     * after an interrupt; an interrupt while waiting returns "[]" and keeps the thread's interrupt
     * status, so the send loop ends. "[]" means nothing was kept.
     */
    synchronized String getBulks() {
        DebugLog.debugLog(tag, "start getBulks");

        // nMaxBulks = 200
        int nMaxBulks = 200;
        JSONArray jsonArray = new JSONArray();

        try {
            LogEvent logEvent = queue.isEmpty() ? queue.take() : queue.poll();
            if (!isSkipped(logEvent)) {
                logEvent.put("lncBulkIndex", String.valueOf(0));
                JSONObject json = logEvent.toJson();
                if (json != null) {
                    jsonArray.put(json);
                }
            }

            // The size is read once; events added afterwards wait for the next call.
            int nBulkCount = size();

            // check Max number of bulks
            if(nBulkCount >= nMaxBulks){
                nBulkCount = nMaxBulks;
            }

            for (int index=0;index<nBulkCount;index++) {
                logEvent = queue.poll();
                if (!isSkipped(logEvent)) {
                    logEvent.put("lncBulkIndex", String.valueOf(index + 1));
                    JSONObject json = logEvent.toJson();
                    if (json != null) {
                        jsonArray.put(json);
                    }
                }
            }
        } catch (InterruptedException e){
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        DebugLog.debugLog(tag, "end getBulks");
        return jsonArray.toString();
    }

}
