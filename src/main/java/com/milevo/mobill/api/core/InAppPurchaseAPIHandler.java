package com.milevo.mobill.api.core;

import android.app.Activity;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.model.Payment;

import org.json.JSONArray;

/**
 * Calls a market handler answers outside the purchase flow: item details and remote logging.
 */
interface InAppPurchaseAPIHandler {

    public void queryItemDetails(Activity activity, JSONArray itemIds, INECallback callback);

    public void sendLog(int logLevel, Payment payment, String message);

    public void sendLog(int logLevel, Payment payment, Throwable throwable, String message);

}
