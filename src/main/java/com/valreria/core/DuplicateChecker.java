/*
 * Flags a log event as a repeat when its body, level, type and DmpData parameters match an earlier
 * event. It keeps a hash of those fields together with a repeat count. isDuplicate builds the key
 * and records it through recordKey. When the map is full, recordKey discards the least repeated
 * half. SESSION and NETWORKINSIGHT events are never checked or recorded.
 */
package com.valreria.core;

import com.valreria.core.internal.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class DuplicateChecker {
    private final String LOG_TAG = DuplicateChecker.class.getName();

    //keyCounts 의 최대 사이즈
    private int maxSize = 1000;

    //중복 체크를 위한 Map
    private HashMap<String, Integer> keyCounts = null;

    DuplicateChecker() {
        // Maps each key to how many times it repeated after its first sighting; a new key starts
        // at 0.
        keyCounts = new HashMap<>();
    }

    private String toStringSafe(Object o) {
        return (o == null ? "" : String.valueOf(o));
    }

    private int getCount(String key) {
        if (keyCounts.containsKey(key)) {
            return keyCounts.get(key);
        }
        return 0;
    }

    /**
     * Returns all keys in ascending order of count, so the least repeated come first; ties keep no
     * particular order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List sortedKeys(final HashMap<String, Integer> counts) {
        List keys = new ArrayList();
        keys.addAll(counts.keySet());
        Collections.sort(keys, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                Object firstCount = counts.get(first);
                Object secondCount = counts.get(second);
                return ((Comparable) firstCount).compareTo(secondCount);
            }
        });
        return keys;
    }

    private void recordKey(String key, int count) {
        int currentSize = keyCounts.size();
        DebugLog.debugLog(LOG_TAG, "before : " + currentSize);
        // Eviction example: at 1000 entries, the 500 keys with the lowest counts are removed
        // before the put, leaving 501.
        if (currentSize >= maxSize) {
            Iterator keys = sortedKeys(keyCounts).iterator();
            ArrayList removeKeys = new ArrayList();
            for (int i = 0; i < (currentSize / 2); i++) {
                removeKeys.add(keys.next());
            }
            for (int i = 0; i < removeKeys.size(); i++) {
                keyCounts.remove(removeKeys.get(i));
            }
            DebugLog.debugLog(LOG_TAG, "sort and remove");
        }
        keyCounts.put(key, count);
        DebugLog.debugLog(LOG_TAG, "after : " + keyCounts.size());
    }

    /**
     * duplicateCheck
     *
     * @param info {@link LogEvent LogEvent Object}
     * @return boolean duplicateChecker Result
     */
    boolean isDuplicate(LogEvent info) {
        boolean result = false;

        // Missing parameters become empty strings, so an event lacking a field can still match
        // another event that lacks it.
        String body = toStringSafe(info.getParams().get("body"));
        String logLevel = toStringSafe(info.getParams().get("logLevel"));
        String logType = toStringSafe(info.getParams().get("logType"));
        String dmpData = toStringSafe(info.getParams().get("DmpData"));

        DebugLog.debugLog(LOG_TAG, "===============================================================");
        DebugLog.debugLog(LOG_TAG, "body : " + body);
        DebugLog.debugLog(LOG_TAG, "logLevel : " + logLevel);
        DebugLog.debugLog(LOG_TAG, "logType : " + logType);
        DebugLog.debugLog(LOG_TAG, "dmpData : " + dmpData);


        if (!logType.equals("SESSION") && !logType.equals("NETWORKINSIGHT")) {
            // The key is the decimal String hash of the four fields joined without a separator, so
            // events with the same joined text share a key.
            String duplicateKey = String.valueOf((body + logLevel + logType + dmpData).hashCode());
            DebugLog.debugLog(LOG_TAG, "DuplicateKey : " + duplicateKey);
            DebugLog.debugLog(LOG_TAG, "===============================================================");
            // The first sighting is recorded and allowed through; each later one raises the count
            // and is reported as a duplicate.
            if (keyCounts.containsKey(duplicateKey)) {
                recordKey(duplicateKey, getCount(duplicateKey) + 1);
                result = true;
            } else {
                recordKey(duplicateKey, 0);
            }
        }

        return result;
    }
}
