package com.milevo.mobill.api.core;

import com.milevo.common.INECallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the caller's callback while IAPActivity runs, under an id passed as an intent extra.
 * Ids start at 1, so a missing extra (read as 0) finds no callback.
 */
class CallbackManager
{
    private static int transactionId = 0;

    static Map<Integer, INECallback> callbacks = new HashMap<Integer, INECallback>();


    static synchronized Integer getTransactionId()
    {
        return ++transactionId;
    }


    static void registerCallback(Integer id, INECallback callback)
    {
        callbacks.put(id, callback);
    }


    static INECallback getCallback(int id)
    {
        return callbacks.get(id);
    }
}
