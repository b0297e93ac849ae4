/*
 * Drains LogQueue in batches and, depending on LogConfig.sendMode, posts each JSON array to the
 * configured server, saves it to file or drops it. Before its loop it replays logs previously
 * saved to file for the project. After an interrupt it keeps sending until the queue is empty.
 */
package com.valreria.core;

import android.text.TextUtils;

import com.valreria.core.http.HttpClient;
import com.valreria.core.http.HttpPostRequest;
import com.valreria.core.http.HttpResponse;
import com.valreria.core.internal.util.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

class LogSendThread extends Thread {

    private static final String TAG = "VALRERIA." + LogSendThread.class.getName();

    private LogQueue logQueue = null;
    private String url = null;
    private boolean started;

    LogSendThread(LogQueue logQueue) {
        this.logQueue = logQueue;
    }

    synchronized void setDuplicateEnabled(boolean enabled) {
        this.logQueue.setDuplicateEnabled(enabled);
    }

    /**
     * Replays stored logs only when a server URL is set and the project is named. They pass
     * through sendLog, so with send mode 1 they are written back to file.
     */
    private void loadProjectUrl() {
        this.url = LogConfig.getInstance().serverUrl;

        if (!TextUtils.isEmpty(url)) {
            String projectName = LogConfig.getInstance().getParam("projectName");
            if (!TextUtils.isEmpty(projectName)) {
                String data = LogFileStore.readLogs(projectName);
                sendLog(data);
            }
        }
    }

    private void saveLog(String data) {
        String projectName = LogConfig.getInstance().getParam("projectName");
        if (!TextUtils.isEmpty(projectName)) {
            LogFileStore.saveLog(projectName, data);
        }
    }

    private synchronized void sendLog(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Mode 0 posts the body. A non-200 response is saved to file under the ALL and
            // ONLY_WIFI_WITH_FILE_SAVE policies, while a request exception only prints its trace.
            if (LogConfig.getInstance().sendMode == 0) {
                DebugLog.debugLog(TAG, "send : " + data);
                try {
                    DebugLog.debugLog(TAG, "url : "+url);
                    HttpResponse response = HttpClient.execute(new HttpPostRequest(new URL(url), data), HttpResponse.class);
                    DebugLog.debugLog(TAG, "------------------------------------------");
                    DebugLog.debugLog(TAG, "send URL : " + url);
                    DebugLog.debugLog(TAG, "send Body : " + data);
                    DebugLog.debugLog(TAG, "response code : " + response.getStatusCode());
                    DebugLog.debugLog(TAG, "response message : " + response.getMessage());
                    DebugLog.debugLog(TAG, "response body : " + response.getBody());
                    DebugLog.debugLog(TAG, "------------------------------------------");

                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        if (ValreRia.sendPolicy == NetworkSendPolicy.ALL
                                || ValreRia.sendPolicy == NetworkSendPolicy.ONLY_WIFI_WITH_FILE_SAVE) {
                            saveLog(data);
                        }
                    }
                } catch (InstantiationException | IllegalAccessException | IOException e) {
                    e.printStackTrace();
                }
            } else if (LogConfig.getInstance().sendMode == 1) {
                saveLog(data);
            } else {
                DebugLog.debugLog(TAG, "drop : " + data);
            }
        }
    }

    @Override
    public void run() {
        loadProjectUrl();

        // An interrupt alone does not stop the loop; it keeps draining until the queue is also
        // empty.
        while(!Thread.currentThread().isInterrupted() || logQueue.size() != 0) {
            try {
                if (!started) {
                    started = true;
                }
                DebugLog.debugLog(TAG, "mLogQueue.getBulks");
                String bulksStr = logQueue.getBulks();
                // getBulks returns "[]" when nothing was kept, so a length above two means at
                // least one event.
                if (bulksStr.length() > 2) {
                    sendLog(bulksStr);
                    // An interrupt during this pause lands in the catch below, which restores the
                    // flag so the loop condition sees it.
                    Thread.sleep(10);
                }
            } catch(InterruptedException e) {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
        }
        DebugLog.debugLog(TAG, "logSendThread Finish");
    }
}
