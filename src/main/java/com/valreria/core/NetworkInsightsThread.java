/*
 * Probes each URL in SdkState.performanceUrlList with an HTTP GET and queues one NETWORKINSIGHTS
 * log event per URL into the core log queue. Each event records the measured latency and status
 * code. If the request throws an IOException, it records -1 for both plus the error message. URLs
 * are probed one after another, with a 100 ms pause after each.
 */
package com.valreria.core;

import android.text.TextUtils;

import com.valreria.core.internal.util.DebugLog;
import com.valreria.core.http.HttpClient;
import com.valreria.core.http.HttpGetRequest;
import com.valreria.core.http.HttpResponse;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;

class NetworkInsightsThread extends Thread {

    private final String tag = NetworkInsightsThread.class.getName();


    /**
     * Fills in a null or empty apiVersion before run reads it, so each event's NIVersion has a
     * value.
     */
    NetworkInsightsThread() {
        if(TextUtils.isEmpty(SdkState.apiVersion)) {
            SdkState.apiVersion = "Unknown";
        }
    }

    @Override
    public void run() {
        try {
            if (SdkState.performanceUrlList != null) {
                for (int i = 0; i < SdkState.performanceUrlList.length(); i++) {
                    String value = SdkState.performanceUrlList.get(i).toString();

                    LogEvent event = new LogEvent();
                    DebugLog.debugLog(tag, "Read : " + value);

                    event.put("Url", value);
                    event.put("body", "NETWORKINSIGHTS LOG");
                    event.put("logType", "NETWORKINSIGHTS");
                    event.put("NIVersion", SdkState.apiVersion);
                    event.remove("SessionID");

                    try {
                        URL url = new URL(value);
                        long startTime = System.currentTimeMillis();
                        HttpResponse response = HttpClient.execute(new HttpGetRequest(url), HttpResponse.class);
                        long endTime = System.currentTimeMillis();

                        // Wall-clock time around the whole request, including connecting and
                        // reading the body; a start of 1000 and an end of 1250 gives "250".
                        int latency = (int) (endTime - startTime);
                        event.put("Latency", String.valueOf(latency));
                        // Any status code is recorded here, not just 200, and the level stays
                        // INFO.
                        event.put("Status", String.valueOf(response.getStatusCode()));
                        event.put("logLevel", "INFO");

                    } catch (IOException e) {
                        DebugLog.debugLog(tag, "Read error: " + e.getMessage());
                        e.printStackTrace();
                        event.put("errorMessage", e.getMessage());
                        event.put("Latency", "-1");
                        event.put("Status", "-1");
                        event.put("logLevel", "ERROR");
                    }

                    DebugLog.debugLog(tag, "event : " + event.getParams().toString());
                    ValreriaCore.getInstance().getLogQueue().add(event);
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IllegalAccessException | InstantiationException | JSONException e) {
            e.printStackTrace();
        }
    }
}
