/*
 * Routes each in-app purchase call to one of two back ends chosen by the registered market id. For
 * the ONESTORE market it builds a legacy adapter by reflection and forwards the call; otherwise it
 * calls the static NEIAP API and turns its INECallback into the caller's typed callback. The
 * register methods store each value in a field and also push it to NEIAP. The fields exist so the
 * values can be replayed into the adapter, which is created anew on every call, so registration
 * must come before the request and query methods for either route to see it.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.InAppMarket;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.pridalio.android.iap.util.Reflection;

import org.json.JSONArray;
import org.json.JSONObject;

class InAppPurchaseImpl implements InAppPurchase {
    /**
     * The fields below hold the last registered values and start as 0, null and false, so an
     * adapter built before any registration receives those defaults.
     */
    private long appId;
    private String marketId;
    private String userId;
    private boolean debugMode;
    /**
     * Stays REAL unless registerServerPhase is called, and is the phase handed to each legacy
     * adapter.
     */
    private InAppServer serverPhase = InAppServer.REAL;

    @Override
    public void registerUserId(String userId) {
        this.userId = userId;
        NEIAP.registerUserId(userId);
    }

    /**
     * Both routes answer through callback with either the purchase and a null error, or null and
     * an InAppPurchaseException.
     */
    @Override
    public void requestPurchase(final Activity context, final long itemId, String itemName, float itemPrice, final PurchaseCallback callback) {
        // isOnestoreMarket tolerates a null market id, so calling this before registerMarketId
        // takes the NEIAP route instead of throwing.
        if (isOnestoreMarket(marketId)) {
            // A fresh adapter is built and configured for this single call and is not kept
            // afterwards.
            InAppPurchase inAppPurchase = createLegacyPurchase(marketId);
            if (inAppPurchase != null) {
                // Only itemId reaches the legacy adapter; itemName and itemPrice are not passed on
                // this route.
                inAppPurchase.requestPurchase(context, itemId, callback);
            } else {
                // A null adapter means the class could not be loaded or instantiated, and this is
                // reported as UNSUPPORTED_MARKET through the same callback rather than thrown.
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessage()));
            }
        } else {
            //noinspection ConstantConditions
            NEIAP.requestPurchase(context, NEIAP.createItem(itemId, itemName, itemPrice), new INECallback() {
                @Override
                public void onCallback(INEResult result, Object nnObject) {
                    Logger.i("NEIAP.requestPurchase.onCallback result: " + result.isSuccess());
                    // On failure the NEIAP result code and string are copied into the exception;
                    // on success the payload is cast to JSONObject and passed through unchanged.
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                    } else {
                        JSONObject purchase = (JSONObject) nnObject;
                        callback.onCallback(purchase, null);
                    }
                }
            });
        }
    }

    /**
     * Same routing as the five-argument overload, but the NEIAP item is built with the placeholder
     * name "N/A" and price 0.0F, so only itemId identifies what is bought.
     */
    @Override
    public void requestPurchase(final Activity context, final long itemId, final PurchaseCallback callback) {
        if (isOnestoreMarket(marketId)) {
            InAppPurchase inAppPurchase = createLegacyPurchase(marketId);
            if (inAppPurchase != null) {
                inAppPurchase.requestPurchase(context, itemId, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessage()));
            }
        } else {
            //noinspection ConstantConditions
            NEIAP.requestPurchase(context, NEIAP.createItem(itemId, "N/A", 0.0F), new INECallback() {
                @Override
                public void onCallback(INEResult result, Object nnObject) {
                    Logger.i("NEIAP.requestPurchase.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                    } else {
                        JSONObject purchase = (JSONObject) nnObject;
                        callback.onCallback(purchase, null);
                    }
                }
            });
        }
    }

    /**
     * Queries the incomplete purchases.
     *
     * @param activity the activity.
     * @param callback receives the purchase list or the error.
     */
    @Override
    public void queryPurchases(final Activity activity, final PurchaseListCallback callback) {
        if (isOnestoreMarket(marketId)) {
            InAppPurchase inAppPurchase = createLegacyPurchase(marketId);
            if (inAppPurchase != null) {
                inAppPurchase.queryPurchases(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessage()));
            }
        } else {
            //noinspection ConstantConditions
            NEIAP.queryIncompletePurchases(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object nnObject) {
                    Logger.i("NEIAP.queryIncompletePurchases.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                    } else {
                        // On the NEIAP route the incomplete purchases arrive as a JSONArray and
                        // are handed to the callback as they are.
                        JSONArray purchaseList = (JSONArray) nnObject;
                        callback.onCallback(purchaseList, null);
                    }
                }
            });
        }
    }

    /**
     * Queries the in-app items.
     *
     * @param activity the activity.
     * @param callback receives the item list or the error.
     */
    @Override
    public void queryItems(final Activity activity, final ItemListCallback callback) {
        if (isOnestoreMarket(marketId)) {
            InAppPurchase inAppPurchase = createLegacyPurchase(marketId);
            if (inAppPurchase != null) {
                inAppPurchase.queryItems(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessage()));
            }
        } else {
            //noinspection ConstantConditions
            NEIAP.queryItems(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object nnObject) {
                    Logger.i("NEIAP.queryItems.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                    } else {
                        JSONArray itemList = (JSONArray) nnObject;
                        callback.onCallback(itemList, null);
                    }
                }
            });
        }
    }

    /**
     * Same routing and error handling as queryItems, but backed by NEIAP.queryTCConsoleItems and
     * the adapter's queryTCConsoleItems; the success payload is again a JSONArray.
     */
    @Override
    public void queryTCConsoleItems(final Activity activity, final ItemListCallback callback) {
        if (isOnestoreMarket(marketId)) {
            InAppPurchase inAppPurchase = createLegacyPurchase(marketId);
            if (inAppPurchase != null) {
                inAppPurchase.queryTCConsoleItems(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessage()));
            }
        } else {
            //noinspection ConstantConditions
            NEIAP.queryTCConsoleItems(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object nnObject) {
                    Logger.i("NEIAP.queryTCConsoleItems.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                    } else {
                        JSONArray itemList = (JSONArray) nnObject;
                        callback.onCallback(itemList, null);
                    }
                }
            });
        }
    }

    /**
     * Unlike the query methods, the NEIAP success payload here is a JSONObject rather than an
     * array, and it is forwarded unchanged.
     */
    @Override
    public void processesIncompletePurchases(final Activity activity, final IncompletePurchasesCallback callback) {
        if (isOnestoreMarket(marketId)) {
            InAppPurchase inAppPurchase = createLegacyPurchase(marketId);
            if (inAppPurchase != null) {
                inAppPurchase.processesIncompletePurchases(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessage()));
            }
        } else {
            //noinspection ConstantConditions
            NEIAP.processesIncompletePurchases(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object nnObject) {
                    Logger.i("NEIAP.processesIncompletePurchases.onCallback result: " + result.isSuccess());
                    if (!result.isSuccess()) {
                        callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                    } else {
                        JSONObject successMarketMap = (JSONObject) nnObject;
                        callback.onCallback(successMarketMap, null);
                    }
                }
            });
        }
    }

    /**
     * Each register method records the value locally before forwarding it to NEIAP, and
     * createLegacyPurchase replays that local copy.
     */
    @Override
    public void registerAppId(long appId) {
        this.appId = appId;
        NEIAP.registerAppId(appId);
    }

    @Override
    public void registerMarketId(String marketId) {
        this.marketId = marketId;
        NEIAP.registerMarketId(marketId);
    }

    @Override
    public void registerServerPhase(InAppServer serverPhase) {
        this.serverPhase = serverPhase;
        NEIAP.registerServerPhase(serverPhase);
    }

    /**
     * Only switches Logger output and records the flag. Unlike the register methods it makes no
     * NEIAP call, so the stored flag reaches only the legacy adapter.
     */
    @Override
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
        if (debug) {
            Logger.enableLog();
        } else {
            Logger.disableLog();
        }
    }

    /**
     * Calling equalsIgnoreCase on the constant makes a null marketId return false instead of
     * throwing, and the match ignores case.
     */
    private boolean isOnestoreMarket(String marketId) {
        return InAppMarket.ONESTORE.getMarketId().equalsIgnoreCase(marketId);
    }

    // Loads the legacy ONE store adapter by reflection; null when it is not available.
    private InAppPurchase createLegacyPurchase(String marketId) {
        InAppPurchase inAppPurchase = null;
        // This repeats the callers' market check. marketId cannot be null here because each of the
        // five callers reaches this method only after isOnestoreMarket returned true.
        if (marketId.equalsIgnoreCase(InAppMarket.ONESTORE.getMarketId())) {
            try {
                // The adapter is looked up by class name, so this class holds no compile-time
                // reference to it. Reflection.newInstance needs an accessible no-argument
                // constructor.
                inAppPurchase = (InAppPurchase) Reflection.newInstance("com.pridalio.android.iap.legacy.IapLegacyAdapter");
                // The stored values are replayed in this order: app id, market id, server phase,
                // user id, then debug mode.
                inAppPurchase.registerAppId(appId);
                inAppPurchase.registerMarketId(this.marketId);
                inAppPurchase.registerServerPhase(serverPhase);
                inAppPurchase.registerUserId(userId);
                inAppPurchase.setDebugMode(debugMode);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return inAppPurchase;
    }
}
