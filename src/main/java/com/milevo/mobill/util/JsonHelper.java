package com.milevo.mobill.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JsonHelper {

    private JsonHelper() {
    }

    /**
     * A new array holding the elements of first, then those of second. Neither input is changed.
     */
    public static JSONArray concat(JSONArray first, JSONArray second) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            result.put(first.get(i));
        }
        for (int i = 0; i < second.length(); i++) {
            result.put(second.get(i));
        }
        return result;
    }

    /**
     * The objects of the list, in order, as a JSONArray.
     */
    public static JSONArray toJSONArray(List<JSONObject> list) {
        JSONArray result = new JSONArray();
        for (JSONObject object : list) {
            result.put(object);
        }
        return result;
    }
}
