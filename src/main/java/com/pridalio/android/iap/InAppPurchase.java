/*
 * Declares setters for the user id, app id, market id, server phase and debug mode, next to calls
 * that purchase an item, query purchases and items, and process incomplete purchases. Each of
 * those calls takes an Activity and reports through the one-method callback interface that matches
 * the shape of its result.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.mobill.api.core.InAppServer;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app purchase API of the app. Every callback gets exactly one of data or exception, with the
 * other null.
 */
public interface InAppPurchase {

    void registerUserId(String userId);

    /**
     * Takes the item's name and price as well as its id; the overload below takes only the id.
     */
    void requestPurchase(Activity context, long itemId, String itemName, float itemPrice, PurchaseCallback callback);

    void requestPurchase(Activity context, long itemId, PurchaseCallback callback);

    void queryPurchases(Activity activity, PurchaseListCallback callback);

    void queryItems(Activity activity, ItemListCallback callback);

    void queryTCConsoleItems(Activity activity, ItemListCallback callback);

    /**
     * Reports its outcome as a JSONObject rather than an array, unlike the list callbacks.
     */
    void processesIncompletePurchases(Activity activity, IncompletePurchasesCallback callback);

    void registerAppId(long appId);

    void registerMarketId(String marketId);

    void registerServerPhase(InAppServer serverPhase);

    void setDebugMode(boolean debug);

    interface PurchaseCallback {
        void onCallback(JSONObject purchase, InAppPurchaseException exception);
    }

    interface PurchaseListCallback {
        void onCallback(JSONArray purchaseList, InAppPurchaseException exception);
    }

    interface ItemListCallback {
        void onCallback(JSONArray itemList, InAppPurchaseException exception);
    }

    interface IncompletePurchasesCallback {
        void onCallback(JSONObject successMarketMap, InAppPurchaseException exception);
    }
}
