/*
 * Runs the client side of in-app purchase flows against a server requester: reserving a payment
 * before a purchase, listing purchases not yet completed, and fetching item lists. requestPurchase
 * and the three query/initialize methods store the activity, the caller's callback and a fresh
 * Payment under one static lock, so later calls replace what earlier ones stored. The query
 * methods also store an apiCallback holding their next step and then call initializeInappHelper;
 * requestPurchase calls initializeInappHelper only after the server accepts the reservation.
 * Server traffic and logging all go through the AbstractInAppRequester given to the constructor.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInAppPurchase implements InAppPurchaseAPIHandler, InAppPurchaseHandler {

    public static final boolean DEFAULT_DUPLICATED_ITEM_SKIP_STATUS = false;

    public static final int FAIL_CONNECTION_SERVER_CODE = 2110;

    public static final int SUCCESS_CODE = 0;

    public static final String TAG = "[InAppPurchase]";

    /**
     * Static, so it is shared by every instance; it serializes writes to the flow fields below
     * across all purchase objects, not just this one.
     */
    private static final Object LOCK = new Object();

    protected Activity activity;

    /**
     * Next step of the current query flow, set just before initializeInappHelper runs. In
     * queryItems and queryTCConsoleItems it forwards a failed result to the caller and otherwise
     * starts the server query. In initializeForApi it starts the item query without checking the
     * result.
     */
    protected INECallback apiCallback;

    protected INECallback callback;
    protected Payment payment;
    protected InAppPurchaseStatusCallback statusCallback;
    protected AbstractInAppRequester requester;
    /**
     * True only for a flow begun by requestPurchase. queryItems, queryTCConsoleItems and
     * initializeForApi set it to false, so it tells which kind of flow is current.
     */
    protected boolean purchaseInInitialize;

    public AbstractInAppPurchase(AbstractInAppRequester requester) {
        this.requester = requester;
    }

    /**
     * Purchase entry point. It resets the flow state, rejects unregistered users, and then asks
     * the server for a reservation from the UI thread. Only a successful reservation fills the
     * Payment and moves on to initializeInappHelper. Any server failure goes back to
     * resultCallback unchanged, together with the raw response.
     */
    public void requestPurchase(final Activity activity, final INEItem item,
            final INECallback resultCallback) {

        Logger.d("item: %s ", item);

        // Each call replaces the shared activity, callback and Payment. The nested callbacks read
        // payment through the outer instance when they run, not from a copy taken here.
        synchronized (LOCK) {
            this.activity = activity;
            this.callback = resultCallback;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            // flag purchase first
            this.purchaseInInitialize = true;
        }

        Logger.v("this.payment: " + payment.toString());

        // An unregistered user gets an AUTHORIZATION_ERROR result with a null response. Nothing is
        // sent to the server in that case, apart from the error log entry.
        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            InAppResult result = new InAppResult(
                    InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(),
                    InAppExceptionType.AUTHORIZATION_ERROR.getMessage());

            requester.log(Log.ERROR, payment, result.toString());

            this.callback.onCallback(result, null);
            return;
        }

        requester.log(Log.INFO, payment, "reservation start");

        // The reservation request is started from the activity's UI thread, not from the calling
        // thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InAppCallback<JsonElement> callback = new InAppCallback<JsonElement>() {

                    @Override
                    public void onCallback(INEResult result, JsonElement response) {

                        requester.log(Log.INFO, payment, "reservation result: " + result);

                        if (!result.isSuccess()) {
                            resultCallback.onCallback(result, response);
                            return;
                        }

                        // A successful reservation response must be a JSON object carrying
                        // paymentSeq. marketItemId and marketAppId are optional and stay null when
                        // absent.
                        JsonObject responseObj = (JsonObject) response;
                        String paymentSeq = responseObj.get("paymentSeq").getAsString();

                        String marketItemId = null;
                        String marketAppId = null;
                        if (responseObj.has("marketItemId")) {
                            marketItemId = responseObj.get("marketItemId").getAsString();
                        }
                        if (responseObj.has("marketAppId")) {
                            marketAppId = responseObj.get("marketAppId").getAsString();
                        }

                        // The Payment becomes RESERVED with the item id stored as a string.
                        // initializeInappHelper is then called while the lock is still held, so
                        // other flows cannot replace the fields in between.
                        synchronized (LOCK) {
                            payment.setItemId(String.valueOf(item.getItemId()));
                            payment.setStatus(Payment.PaymentStatus.RESERVED);
                            payment.setPaymentSeq(paymentSeq);
                            payment.setMarketItemId(marketItemId);
                            payment.setMarketAppId(marketAppId);

                            requester.log(Log.INFO, payment, "reservation done, call initializeInappHelper");

                            initializeInappHelper();
                        }
                    }
                };
                requester.requestReservation(item, callback);
            }
        });
    }

    /**
     * Unlike the other entry points, this method leaves the shared flow fields alone. It reads
     * appId and userId on the calling thread, before posting to the UI thread, and answers
     * resultCallback directly.
     */
    public final void queryIncompletePurchases(final Activity activity, final INECallback resultCallback) {

        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            InAppResult result = new InAppResult(
                    InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(),
                    InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            requester.log(Log.ERROR, result.toString());
            resultCallback.onCallback(result, null);
            return;
        }
        final long appId = InAppConfigurationManager.getInstance().getAppId();
        final String userId = InAppConfigurationManager.getInstance().getUserSession().getUserId();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.log(Log.INFO, "queryIncompletedPurchases start");

                InAppCallback<JsonElement> callback = new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement response) {
                        if (!result.isSuccess()) {
                            requester.log(Log.ERROR, "queryIncompletedPurchases result: " + result);
                            resultCallback.onCallback(result, response);
                            return;
                        }

                        // Starts as an empty array so that a response that fails to parse still
                        // reaches the caller as an empty array with the original success result,
                        // never as null.
                        JSONArray itemContainer = new JSONArray();
                        try {
                            itemContainer = new JSONArray(response.toString());
                            requester.log(Log.INFO, "itemContainer: " + itemContainer);

                            if (itemContainer.length() == 0) {
                                // When the server reports no incomplete purchases, the local
                                // unconsumed records for this app and user are updated through
                                // updateNonActive.
                                ActiveSearchUnconsumeDaoHelperFactory.createInstance().updateNonActive(appId, userId);
                            }
                        } catch (JSONException e) {
                            Logger.e(e);
                            requester.log(Log.ERROR, e.toString());
                        }

                        requester.log(Log.INFO, "queryIncompletedPurchases done.");
                        resultCallback.onCallback(result, itemContainer);
                    }
                };
                requester.queryIncompletedPurchases(callback);
            }
        });
    }

    /**
     * Two-stage flow. First initializeInappHelper runs and its outcome reaches apiCallback. On
     * success apiCallback requests the server item list. requesterCallback then parses that list
     * and hands it to queryItemDetails instead of returning it to the caller.
     */
    public final void queryItems(final Activity activity, final INECallback resultCallback) {

        synchronized (LOCK) {
            this.activity = activity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = resultCallback;

            // Lets the nested callbacks reach this instance. self.payment is read when the
            // callback runs, so it is whatever Payment the most recent flow stored.
            final AbstractInAppPurchase self = this;

            InAppCallback<JsonElement> requesterCallback =
                    new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement response) {

                            requester.log(Log.INFO, payment, "queryItems result: " + result);

                            if (!result.isSuccess()) {
                                resultCallback.onCallback(result, response);
                                return;
                            }

                            JSONArray itemList = null;
                            String marketAppId = null;

                            try {
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                itemList = jsonResponse.getJSONArray("itemList");
                                requester.log(Log.INFO, payment,
                                        "queryItems succeed, items.length(): " + itemList.length());
                                // itemList is read first, so a response that has itemList but
                                // lacks marketAppId keeps the list while marketAppId stays null.
                                // If itemList itself is missing, both stay null and
                                // queryItemDetails receives null.
                                marketAppId = jsonResponse.getString("marketAppId");
                            } catch (JSONException e) {
                                Logger.e(e);
                                requester.log(Log.ERROR, e.toString());
                            }

                            self.payment.setMarketAppId(marketAppId);

                            requester.log(Log.INFO, payment, "queryItems done, queryItemDetails start");

                            self.queryItemDetails(activity, itemList, resultCallback);
                        }
                    };
            apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object response) {

                    if (!result.isSuccess()) {
                        requester.log(Log.ERROR, payment, "apiCallback::onCallback result: " + result);
                        resultCallback.onCallback(result, response);
                        return;
                    }

                    requester.log(Log.INFO, payment, "queryItems start");

                    requester.queryItems(requesterCallback);
                }
            };

            initializeInappHelper();
        }
    }

    /**
     * Same two-stage flow as queryItems, but the requester adds isAllItem to the query. The parsed
     * list goes straight to resultCallback instead of through queryItemDetails.
     */
    public final void queryTCConsoleItems(final Activity activity, final INECallback resultCallback) {

        synchronized (LOCK) {
            this.activity = activity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = resultCallback;

            InAppCallback<JsonElement> requesterCallback =
                    new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement response) {

                            requester.log(Log.INFO, payment, "queryTCConsoleItems result: " + result);

                            if (!result.isSuccess()) {
                                resultCallback.onCallback(result, response);
                                return;
                            }

                            JSONArray itemList = null;
                            try {
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                itemList = jsonResponse.getJSONArray("itemList");
                                requester.log(Log.INFO, payment,
                                        "queryTCConsoleItems succeed, items.length(): " + itemList.length());
                            } catch (JSONException e) {
                                Logger.e(e);
                                requester.log(Log.ERROR, e.toString());
                            }

                            requester.log(Log.INFO, payment, "queryTCConsoleItems done.");
                            // Always reports a new success result, even when parsing failed above.
                            // In that case the caller receives a null list.
                            resultCallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), itemList);
                        }
                    };
            apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object response) {

                    if (!result.isSuccess()) {
                        requester.log(Log.ERROR, payment, "apiCallback::onCallback result: " + result);
                        resultCallback.onCallback(result, response);
                        return;
                    }

                    requester.log(Log.INFO, payment, "queryTCConsoleItems start");

                    requester.queryTCConsoleItems(requesterCallback);
                }
            };

            initializeInappHelper();
        }
    }

    /**
     * Same setup as the query methods, but the outcome of the item query comes back as the raw
     * server response. Only marketAppId is extracted from it, and only to store it on the Payment.
     */
    public void initializeForApi(final Activity activity, final INECallback callback) {

        synchronized (LOCK) {
            this.activity = activity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = callback;

            final AbstractInAppPurchase self = this;

            InAppCallback<JsonElement> requesterCallback =
                    new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement response) {

                            requester.log(Log.INFO, payment, "onCallback result: " + result);

                            if (!result.isSuccess()) {
                                // Reads the callback field when this runs, so it reaches whichever
                                // callback the most recent flow stored, not necessarily the
                                // parameter of this call.
                                AbstractInAppPurchase.this.callback.onCallback(result, response);
                                return;
                            }

                            String marketAppId = null;

                            try {
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                marketAppId = jsonResponse.getString("marketAppId");
                            } catch (JSONException e) {
                                Logger.e(e);
                            }

                            self.payment.setMarketAppId(marketAppId);

                            requester.log(Log.INFO, payment, "initializeForApi::queryItems done.");

                            AbstractInAppPurchase.this.callback.onCallback(result, response);
                        }
                    };
            apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object response) {

                    // Unlike queryItems and queryTCConsoleItems, this does not check the
                    // initialization result: the item query is sent even after a failure.
                    requester.log(Log.INFO, payment, "initializeForApi::queryItems start");

                    requester.queryItems(requesterCallback);
                }
            };

            initializeInappHelper();
        }
    }

    /**
     * Serializes the payload to JSON with Gson and then Base64-encodes it.
     * getPayloadByEncodedValue performs the reverse steps.
     */
    protected String getEncodedPayloadString(Payload payload) {
        return CodecUtils.encodeBase64(new GsonBuilder().create().toJson(payload));
    }

    /**
     * A null or empty value yields null without attempting to decode. Any other value is
     * Base64-decoded and then parsed as JSON into a Payload.
     */
    protected Payload getPayloadByEncodedValue(String developerPayload) {

        if (TextUtils.isEmpty(developerPayload)) {
            return null;
        }

        String decodedPayloadString = CodecUtils.decodeBase64(developerPayload);
        return new GsonBuilder().create().fromJson(decodedPayloadString, Payload.class);
    }

    /**
     * Linear scan that returns the first entry whose paymentSeq equals the argument, or null when
     * none does. A null paymentSeq never matches. Every element must be a JSONObject, or the cast
     * fails.
     */
    protected JSONObject pickOutByPaymentSeq(JSONArray tracedPurchaseLogs, String paymentSeq)
            throws JSONException {

        JSONObject result = null;
        for (int i = 0; i < tracedPurchaseLogs.length(); i++) {
            JSONObject jsonObject = (JSONObject) tracedPurchaseLogs.get(i);
            if (jsonObject.optString("paymentSeq").equals(paymentSeq)) {
                result = jsonObject;
                break;
            }
        }
        return result;
    }

    /**
     * Stores the two lists as the JSON arrays successList and failList on the given object. A
     * JSONException is logged with the current Payment and rethrown unchecked.
     */
    protected void setResultForProcessesIncompletePurchases(JSONObject result,
            List<JSONObject> successfullCollections, List<JSONObject> failuredCollections) {
        try {
            result.put("successList", JsonHelper.toJSONArray(successfullCollections));
            result.put("failList", JsonHelper.toJSONArray(failuredCollections));
        } catch (JSONException e) {
            this.requester.log(Log.ERROR, payment, e);
            throw new InAppRuntimeException(e.getMessage());
        }
    }

    /**
     * Deletes one stored purchase log per entry, keyed by its paymentSeq. An entry without
     * paymentSeq throws at that point, so entries before it stay deleted and those after it are
     * kept.
     */
    protected void deletePurchaseLog(List<JSONObject> purchaseLogs) throws JSONException {

        PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
        for (JSONObject entry : purchaseLogs) {
            purchaseLogDaoHelper.delete(entry.getString("paymentSeq"));
        }
    }

    public abstract void processesIncompletePurchases(final Activity activity,
            final INECallback resultCallback, final JsonElement response);

    AbstractInAppRequester getRequester() {
        return requester;
    }

    @Override
    public void sendLog(int logLevel, Payment payment, String message) {
        sendLog(logLevel, payment, null, message);
    }

    @Override
    public void sendLog(int logLevel, Payment payment, Throwable throwable, String message) {
        if (requester != null) {
            requester.log(logLevel, payment, throwable, message);
        } else {
            Logger.d("requester is null");
        }
    }

}
