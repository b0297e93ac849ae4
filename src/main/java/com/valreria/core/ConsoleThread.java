/*
 * Fetches the project's remote log settings once, on its own thread, and publishes them into
 * SdkState's static flags. On an HTTP 200 with a well-formed body the flags come from the response
 * and are cached in preferences. Any other status, parse failure or request exception reloads the
 * last cached values instead. Either way the thread then marks settings as ready in LogConfig,
 * asks ValreriaCore to start the send thread, and interrupts itself so the loop ends after one
 * pass.
 */
package com.valreria.core;

import android.text.TextUtils;

import com.pridalio.android.valreria.ServerZone;

import com.valreria.core.http.HttpClient;
import com.valreria.core.http.HttpGetRequest;
import com.valreria.core.http.HttpResponse;
import com.valreria.core.internal.util.DebugLog;
import com.valreria.core.internal.util.PrefUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleThread extends Thread {

    private final String TAG = ConsoleThread.class.getName();
    private final String consoleUrl;

    ConsoleThread() {
        // Reads projectName from LogConfig, so it must be stored before this thread is
        // constructed, as ValreriaCore.initialize does.
        String projectName = LogConfig.getInstance().getParam("projectName");

        // consoleUrl
        if (ValreRia.getServerZone().equals(ServerZone.REAL)) {
            consoleUrl = "https://settings.example/v2/" + projectName + "/logsconf";
        } else {
            consoleUrl = "https://alpha-settings.example/v2/" + projectName + "/logsconf";
        }
        DebugLog.debugLog(TAG, "Console URL : " + consoleUrl);
    }

    private void stopThread() {
        interrupt();
    }

    /**
     * Restores the settings that run saved after its last successful fetch. If no API version was
     * ever cached, log and crash sending both default to enabled, so a first run with no network
     * still sends. Otherwise each flag is the parsed cached string.
     */
    private void loadCachedSettings() {
        SdkState.apiVersion =
                PrefUtils.getString(
                        LogConfig.getInstance().context, "console-api-version");
        SdkState.logStatus =
                parseBoolean(PrefUtils.getString(LogConfig.getInstance().context, "console-normal"));
        SdkState.crashStatus =
                parseBoolean(PrefUtils.getString(LogConfig.getInstance().context, "console-crash"));

        try {
            SdkState.performanceUrlList = new JSONArray(
                    PrefUtils
                            .getString(LogConfig.getInstance().context, "console-urls"));
        } catch (Exception e) {
            // Any failure building the array, such as a missing or malformed cached string, leaves
            // the list null.
            SdkState.performanceUrlList = null;
        }

        if (SdkState.apiVersion == null) {
            SdkState.logStatus = true;
            SdkState.crashStatus = true;
        }

        SdkState.dump(TAG);
    }

    private boolean parseBoolean(String value) {
        final String TRUE = "true";
        final String FALSE = "false";

        boolean result = false;
        // Only the words true or false, in any case, are parsed, so "TRUE" gives true, while null,
        // empty or other text such as "yes" gives false.
        if (!TextUtils.isEmpty(value) && (value.equalsIgnoreCase(TRUE) || value.equalsIgnoreCase(FALSE))) {
            result = Boolean.valueOf(value);
        }
        return result;
    }

    @Override
    public void run() {
        DebugLog.debugLog(TAG, "NeloConsoleThread is run");

        // The body runs once, because stopThread at the end interrupts this same thread and the
        // condition fails on the next check.
        while(!Thread.currentThread().isInterrupted()) {
            try {
                DebugLog.debugLog(TAG, "DefaultHttpGetRequest : " + consoleUrl);
                HttpResponse response = HttpClient.execute(new HttpGetRequest(new URL(consoleUrl)), HttpResponse.class);
                DebugLog.debugLog(TAG, "------------------------------------------");
                DebugLog.debugLog(TAG, "send URL : " + consoleUrl);
                DebugLog.debugLog(TAG, "response code : " + response.getStatusCode());
                DebugLog.debugLog(TAG, "response messgae : " + response.getMessage());
                DebugLog.debugLog(TAG, "response body : " + response.getBody());
                DebugLog.debugLog(TAG, "------------------------------------------");

                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.getBody());
                        // Each getJSONObject or getBoolean throws JSONException on a missing key,
                        // which jumps to the catch below; loadCachedSettings then overwrites the
                        // API version, both flags and the URL list assigned so far.
                        SdkState.apiVersion = jsonObj.getJSONObject("result").getString("api-version");
                        SdkState.logStatus = jsonObj.getJSONObject("result").getJSONObject("log").getBoolean("enable");
                        SdkState.crashStatus = jsonObj.getJSONObject("result").getJSONObject("crash").getBoolean("enable");
                        SdkState.networkInsightsStatus = jsonObj.getJSONObject("result").getJSONObject("networkinsights").getBoolean("enable");

                        PrefUtils.putString(LogConfig.getInstance().context, "console-api-version", SdkState.apiVersion);
                        PrefUtils.putString(LogConfig.getInstance().context, "console-normal", String.valueOf(SdkState.logStatus));
                        PrefUtils.putString(LogConfig.getInstance().context, "console-crash", String.valueOf(SdkState.crashStatus));

                        try {
                            // The URL list arrives as a string holding a JSON array; if it is
                            // absent or malformed, the previous list stays in place.
                            SdkState.performanceUrlList = new JSONArray(jsonObj.getJSONObject("result").getJSONObject("networkinsights").getString("urls"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        if (SdkState.performanceUrlList != null) {
                            // save url list to preference
                            PrefUtils.putString(LogConfig.getInstance().context, "console-urls", SdkState.performanceUrlList.toString());
                            // Only constructs the network insights thread; ValreriaCore starts it
                            // when a session is created.
                            ValreriaCore.getInstance().createNetworkInsightThread();
                        }

                        SdkState.dump(TAG);

                    } catch (Exception e) {
                        DebugLog.debugLog(TAG, "json parsing failed : " + e.getMessage());
                        loadCachedSettings();
                    }
                } else {
                    DebugLog.debugLog(TAG, "settings api server conntion failed");
                    loadCachedSettings();
                }
                DebugLog.debugLog(TAG, "NeloConsoleThread finish");

            } catch (IllegalAccessException | IOException | InstantiationException ex) {
                ex.printStackTrace();
                loadCachedSettings();
                DebugLog.debugLog(TAG, "error : " + ex.getMessage());
            }

            // Must be set before startSendThread, which returns early while it is false.
            LogConfig.getInstance().consoleSettingEnabled = true;
            ValreriaCore.getInstance().startSendThread();
            stopThread();
        }
    }
}
