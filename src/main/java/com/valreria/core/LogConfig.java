/*
 * Holds the process-wide SDK configuration as one lazily created singleton: connection details,
 * run-state flags shared by ValreriaCore, ConsoleThread and LogSendThread, and two parameter maps
 * copied into every new LogEvent.
 */
package com.valreria.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class LogConfig {

    Context context;
    Application application;
    String serverUrl;
    int serverPort = -1;

    boolean unityEnabled;
    boolean threadStarted = false;
    /**
     * While true, startSendThread does not start the send thread; resumeConsole clears it.
     */
    boolean consoleEnabled;

    private HashMap<String, String> defaultParams = new HashMap<>();
    private HashMap<String, String> extraParams = new HashMap<>();

    boolean hostSet = true;
    boolean consoleSettingEnabled = false;
    boolean fallbackEnabled = false;
    /**
     * Set from resolveSendMode on connectivity changes: 0 sends over the network, 1 saves to file,
     * and other values drop. It starts at 0.
     */
    int sendMode;

    private static class SingletonHolder {
        private static final LogConfig INSTANCE = new LogConfig();
    }

    static LogConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LogConfig() { }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Extra parameters are copied after defaults, so on a shared key the extra value wins.
     */
    HashMap<String, String> getAllParams() {
        HashMap<String, String> allParams = new HashMap<>();
        for (String key : defaultParams.keySet()) {
            allParams.put(key, defaultParams.get(key));
        }

        for (String key : extraParams.keySet()) {
            allParams.put(key, extraParams.get(key));
        }
        return allParams;
    }

    String getParam(String key) {
        return TextUtils.isEmpty(key) ? null : String.valueOf(defaultParams.get(key));
    }

    /**
     * An empty key is ignored, and an empty or null value is stored as "Unknown" so the key is
     * still present.
     */
    void putDefaultParam(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(value)) {
                defaultParams.put(key, "Unknown");
            } else {
                defaultParams.put(key, value);
            }
        }
    }

    void putExtraParam(String name, String value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            extraParams.put(name, value);
        }
    }

    void removeExtraParam(String key) {
        if (extraParams.containsKey(key)) {
            extraParams.remove(key);
        }
    }

    void clearExtraParams() {
        extraParams.clear();
    }
}
