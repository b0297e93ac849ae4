/*
 * Carries one log record as string key-value pairs, starting from a snapshot of LogConfig's
 * parameters, and renders it to JSON for sending.
 */
package com.valreria.core;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.valreria.core.internal.util.DebugLog;

public class LogEvent {

    private final String TAG = LogEvent.class.getName();
    private HashMap<String, String> params = new HashMap<>();

    LogEvent() {
        // Cloning gives the event its own map, so later config changes do not reach events already
        // built.
        params = (HashMap<String, String>) LogConfig.getInstance().getAllParams().clone();
    }

    public void put(String name, String value) {
        // Null or empty names or values are ignored, so putting null never removes a key.
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)){
            params.put(name, value);
        }
    }

    void remove(String key) {
        if (!TextUtils.isEmpty(key) && params.containsKey(key)) {
            params.remove(key);
        }
    }

    public JSONObject toJson() {
        JSONObject object = null;

        // Stamps sendTime into the event itself at conversion time; a JSONException yields null,
        // which getBulks skips.
        params.put("sendTime", String.valueOf(System.currentTimeMillis()));

        try {
            object = new JSONObject();
            for (Object keyObject : params.keySet()) {
                object.put(keyObject.toString(), params.get(keyObject));
            }
        } catch (JSONException ex) {
            DebugLog.debugLog(TAG, "NeloEvent Failed : " + ex.getMessage());
            object = null;
        }

        return object;
    }

    public HashMap getParams() {
        params.put("sendTime", String.valueOf(System.currentTimeMillis()));
        return params;
    }
}
