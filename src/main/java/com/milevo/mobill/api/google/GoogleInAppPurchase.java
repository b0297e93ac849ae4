/*
 * Drives the Google in-app billing flow for one payment through the helper object. The flow runs
 * from setup and inventory lookup to purchase, server signature check, consumption, server receipt
 * check and purchase-log removal. Most stages end by handing off to the next through the inherited
 * status callback or by reporting an error to the inherited callback. State is shared through the
 * inherited payment object, whose currency, price and status are filled in along the way, and
 * through the helper field, which the store-facing steps need set up first. Other paths re-verify
 * and consume leftover purchases and stored purchase logs in bulk, and read store prices for a
 * list of items.
 */
package com.milevo.mobill.api.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.service.IabHelper;
import com.milevo.mobill.api.google.service.IabResult;
import com.milevo.mobill.api.google.service.Inventory;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GoogleInAppPurchase extends AbstractInAppPurchase {

  /**
   * Store prices arrive in micros, one millionth of a currency unit; microsToPrice divides by this
   * to get unit prices.
   */
  private static final BigDecimal MICROS_PER_UNIT = new BigDecimal(1000000);

  /**
   * Null until initializeInappHelper builds it, and set back to null when setup fails or onDestroy
   * disposes it. The listeners below test for null and report a late callback as an error instead
   * of using the helper.
   */
  private IabHelper iabHelper;

  public GoogleInAppPurchase(AbstractInAppRequester defaultRequester) {
    super(defaultRequester);
  }

  /**
   * Reuses a helper whose setup already finished and only re-sends the ready notice. Otherwise it
   * builds a fresh helper and starts its asynchronous setup: notifyInitialized runs on success,
   * and the inherited callback gets INAPP_INITIALIZED_ERROR on failure.
   */
  @Override
  public void initializeInappHelper() {
    if ((iabHelper != null) && iabHelper.isSetupDone()) {
      // Both outcomes reach notifyInitialized; in the reuse case it is handed to the UI thread
      // through runOnUiThread instead of being invoked directly.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          notifyInitialized();
        }
      });
    } else {
      iabHelper = new IabHelper(activity);
      // Debug output of the helper follows the shared Logger switch.
      if (Logger.isEnable()) {
        iabHelper.enableDebugLogging(true);
      }
      requester.log(Log.INFO, payment, "mIabHelper setup start");
      try {
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
          public void onIabSetupFinished(IabResult result) {
            requester.log(Log.INFO, payment, "mIabHelper setup result: " + result);
            if (result.isSuccess()) {
              requester.log(Log.INFO, payment, "mIabHelper setup done");

              notifyInitialized();
            } else {
              InAppResult inAppResult =
                  new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
              requester.log(Log.ERROR, payment, inAppResult.toString());
              callback.onCallback(inAppResult, null);
              // Dropping the helper makes the next initializeInappHelper call build and set up a
              // new one instead of reusing the failed instance.
              iabHelper = null;
            }
          }
        });
      } catch (IllegalStateException e) {
        requester.log(Log.ERROR, payment, e);
        iabHelper = null;
        InAppResult inAppResult =
            new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), e.getMessage());
        callback.onCallback(inAppResult, null);
      }
    }
  }

  /**
   * Picks one listener for the ready notice. When purchaseInInitialize is set, the status callback
   * is told setup finished. Otherwise a one-off success result goes to apiCallback, and with no
   * apiCallback the notice is only logged.
   */
  private void notifyInitialized() {
    if (purchaseInInitialize) {
      statusCallback.onInitializeInappHelper();
    } else if (apiCallback != null) {
      requester.log(Log.INFO, payment, "purchaseInInitialize is " + purchaseInInitialize
          + ", call apiCallback");
      apiCallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), null);
    } else {
      requester.log(Log.ERROR, payment, "purchaseInInitialize is " + purchaseInInitialize
          + ", apiCallback is null");
    }
  }

  /**
   * Looks up the current payment's market item in the store inventory and decides the next step.
   * No purchase of that item starts a new purchase flow, and a purchase held only under another
   * user ends in an error. A purchase already held by the current user goes straight to
   * verifySignature, so that earlier purchase is carried through verification.
   */
  @Override
  public void queryInventory() {
    Logger.v("query Inventory");
    // Refuses to start a second query while the helper is busy or absent; waitForAsyncInProgress
    // waits up to about two seconds before deciding.
    if (waitForAsyncInProgress()) {
      InAppResult result = new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
          InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage());
      requester.log(Log.ERROR, payment, result.toString());
      callback.onCallback(result, null);
    } else {
      requester.log(Log.INFO, payment, "queryInventory::queryInventoryAsync start");
      iabHelper.queryInventoryAsync(true, Collections.singletonList(payment.getMarketItemId()),
          new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
              requester.log(Log.INFO, payment, "queryInventory::queryInventoryAsync.onQueryInventoryFinished");

              // The item ID is checked only once the query has returned; an empty ID ends the flow
              // with INAPP_PURCHASE_ERROR before any purchase lookup.
              if (ObjectUtils.isEmpty(payment.getMarketItemId())) {
                InAppResult inAppResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                    "purchase: market item id is NULL.");
                requester.log(Log.ERROR, payment, inAppResult.toString());
                callback.onCallback(inAppResult, null);
                return;
              }
              // A failed query or a missing inventory also ends the flow with
              // INAPP_PURCHASE_ERROR, carrying the helper's result text.
              if (result.isFailure() || (inventory == null)) {
                InAppResult inAppResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                    result.toString());
                requester.log(Log.ERROR, payment, inAppResult.toString());
                callback.onCallback(inAppResult, null);
                return;
              }

              // The purchase found by SKU alone tells whether anyone holds the item; the check for
              // the current user follows separately below.
              List<Purchase> purchases = inventory.getAllPurchases();
              Purchase purchase = findPurchaseBySku(purchases, payment.getMarketItemId());
              if (ObjectUtils.isEmpty(purchase)) {
                requester.log(Log.INFO, payment, "Inventory is empty and then launch purchase flow.");
                Payload payload;
                // The payload always carries the payment sequence and user session. It also
                // carries price text, price micros and currency when the inventory has SKU details
                // for the item, and later stages read these back from the payload.
                if ((inventory == null)
                    || !inventory.hasDetails(payment.getMarketItemId())) {
                  payload =
                      new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());
                } else {
                  SkuDetails skuDetails = inventory.getSkuDetails(payment.getMarketItemId());
                  payload =
                      new Payload(payment.getPaymentSeq(), skuDetails.getPrice(), skuDetails.getPriceMicros(),
                          skuDetails.getCurrency(), InAppConfigurationManager.getInstance().getUserSession());
                }
                statusCallback.needsLaunchPurchaseFlow(payload);
                return;
              }
              // find the purchase owned by the current user
              Purchase ownedPurchase = findPurchaseBySkuAndUser(purchases, payment.getMarketItemId(),
                  InAppConfigurationManager.getInstance().getUserSession().getUserId());
              // A purchase of the item exists, but none has a payload naming the current user ID.
              // The error always uses the other-account code. The found purchase's user ID is
              // appended only when its payload decodes and carries one, e.g. a payload for user u2
              // yields the base message plus a line reading user ID: u2.
              if (ObjectUtils.isEmpty(ownedPurchase)) {
                InAppResult inAppResult;
                Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
                if (ObjectUtils.isEmpty(payload) || ObjectUtils.isEmpty(payload.getUserSession())
                    || TextUtils.isEmpty(payload.getUserSession().getUserId())) {
                  inAppResult = new InAppResult(
                      InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getErrorCode(),
                      InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getMessage());
                } else {
                  inAppResult = new InAppResult(
                      InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getErrorCode(),
                      InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getMessage() + "\n"
                          + "user ID: " + payload.getUserSession().getUserId());
                }
                requester.log(Log.ERROR, payment, inAppResult.toString());
                callback.onCallback(inAppResult, null);
                return;
              }
              // From here the flow resumes an earlier purchase of this user; that purchase's own
              // payload supplies the payment sequence, price and currency stored at purchase time.
              Payload developerPayload = getPayloadByEncodedValue(ownedPurchase.getDeveloperPayload());
              String currency = developerPayload.getCurrency();
              String price = developerPayload.getPrice();
              long priceMicros = developerPayload.getPriceMicros();
              // Payload price data counts as missing if currency or price text is empty or the
              // micros are zero. In that case the live SKU details replace all three, and if those
              // are absent too the payload values stay.
              if (TextUtils.isEmpty(currency) || TextUtils.isEmpty(price) || (priceMicros == 0)) {
                SkuDetails skuDetails = inventory.getSkuDetails(ownedPurchase.getSku());
                if (skuDetails != null) {
                  price = skuDetails.getPrice();
                  currency = skuDetails.getCurrency();
                  priceMicros = skuDetails.getPriceMicros();
                }
              }
              requester.log(Log.INFO, payment, String.format(Locale.KOREAN,
                  "found existed purchaseOwned, sku: %s, price: %s, paymentSeq: %s, userID: %s",
                  ownedPurchase.getSku(), price, developerPayload.getPaymentSeq(),
                  developerPayload.getUserSession().getUserId()));

              // The current payment takes the resumed purchase's currency and unit price, e.g.
              // 3,300,000,000 micros becomes 3300.0. verifySignature is then called with the
              // receipt JSON and the signature, in that order.
              payment.setCurrency(currency);
              payment.setPrice(microsToPrice(priceMicros));
              verifySignature(developerPayload, ownedPurchase.getOriginalJson(), ownedPurchase.getSignature());
            }
          });
    }
  }

  /**
   * Returns the first purchase whose SKU equals the given one, regardless of owner; returns null
   * when the list is empty or nothing matches.
   */
  private Purchase findPurchaseBySku(List<Purchase> purchases, String sku) {
    if (!ObjectUtils.isEmpty(purchases)) {
      Logger.d("Inventory has purchases! list count = %d, purchases = %s", purchases.size(), purchases);
      for (Purchase purchase : purchases) {
        if (purchase.getSku().equals(sku)) {
          return purchase;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first purchase with the given SKU whose decoded payload names the given user ID,
   * or null. Purchases whose payload, session or user ID is missing are skipped outright, so they
   * never count as the user's.
   */
  private Purchase findPurchaseBySkuAndUser(List<Purchase> purchases, String sku, String userId) {
    if (!ObjectUtils.isEmpty(purchases)) {
      Logger.d("Inventory has purchases! list count = %d, purchases = %s, userId: %s", purchases.size(), purchases,
          userId);
      for (Purchase purchase : purchases) {
        Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
        if (ObjectUtils.isEmpty(developerPayload) || ObjectUtils.isEmpty(developerPayload.getUserSession())
            || ObjectUtils.isEmpty(developerPayload.getUserSession().getUserId())) {
          continue;
        }
        if (purchase.getSku().equals(sku)
            && developerPayload.getUserSession().getUserId().equals(userId)) {
          Logger.d("found purchases! developerPayload.getUserSession().getUserId(): %s",
              developerPayload.getUserSession().getUserId());
          return purchase;
        }
      }
    }
    return null;
  }

  @Override
  public void onRestart() {
    // nothing to do.
  }

  /**
   * Starts the store purchase UI for the current payment's item and attaches the encoded payload
   * to the purchase. The outcome is delivered to purchaseFinishedListener, while onActivityResult
   * forwards the activity result to the helper.
   */
  @Override
  public void launchPurchaseFlow(Payload developerPayload) {
    requester.log(Log.INFO, payment,
        String.format("Google IAB LaunchPurchaseFlow, Developer Payload = %s", developerPayload));
    iabHelper.launchPurchaseFlow(activity, payment.getMarketItemId(), 109001,
        purchaseFinishedListener, getEncodedPayloadString(developerPayload));
  }

  /**
   * Handles the end of a purchase flow. Errors go to the inherited callback. A completed purchase
   * sets the payment to PURCHASED with its currency and price, and asks the status callback for
   * signature verification with the receipt JSON and signature.
   */
  private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =
      new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
          requester.log(Log.INFO, payment, "Purchase finished: " + result + ", purchase: " + purchase);

          // The helper was disposed or reset while the purchase UI was open, so the result is
          // reported as an initialization error.
          if (iabHelper == null) {
            InAppResult iabResult =
                new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
            requester.log(Log.ERROR, payment, iabResult.toString());
            callback.onCallback(iabResult, null);
          } else if (result.isFailure() || (purchase == null)) {
            int errorCode = InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode();
            // response codes that mean the user cancelled the purchase
            switch (result.getResponse()) {
              // Either of these two response values turns the error code into USER_CANCEL; every
              // other failure keeps INAPP_PURCHASE_ERROR, since the switch has no default.
              case IabHelper.IABHELPER_USER_CANCELLED:
              case 1:
                errorCode = InAppExceptionType.USER_CANCEL.getErrorCode();
            }
            InAppResult iabResult = new InAppResult(errorCode, result.toString());
            requester.log(Log.ERROR, payment, iabResult.toString());
            callback.onCallback(iabResult, null);
          } else {
            Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());

            requester.log(Log.INFO, "Purchase is " + purchase.getSku()
                + ". Starting Google Iab Consumption.");

            requester.log(Log.INFO, String.format("Payload is %s", developerPayload));
            String currency = developerPayload.getCurrency();
            long priceAmountMicros = developerPayload.getPriceMicros();
            // Missing currency or zero micros triggers a blocking inventory query for this SKU on
            // the listener's thread. A query exception ends the flow with INAPP_PURCHASE_ERROR. An
            // empty inventory or absent details leave the payload values as they are.
            if (TextUtils.isEmpty(currency) || (priceAmountMicros == 0)) {
              Inventory inventory;
              try {
                inventory =
                    iabHelper.queryInventory(true, Collections.singletonList(purchase.getSku()));
              } catch (IabException e) {
                InAppResult iabResult =
                    new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), e.getMessage());
                requester.log(Log.ERROR, payment, e);
                callback.onCallback(iabResult, null);
                return;
              }
              if (inventory != null) {
                SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                if (skuDetails != null) {
                  currency = skuDetails.getCurrency();
                  priceAmountMicros = skuDetails.getPriceMicros();
                }
              }
            }

            // Status reaches PURCHASED before verification. verifySignature sends the currency and
            // unit price set here unless the currency is empty or the price is not positive.
            payment.setStatus(Payment.PaymentStatus.PURCHASED);
            payment.setCurrency(currency);
            payment.setPrice(microsToPrice(priceAmountMicros));
            requester.log(Log.INFO, payment, String.format(Locale.KOREAN, "onIabPurchaseFinished::sku: %s",
                payment.getMarketAppId()));
            requester.log(Log.INFO, payment, "onIabPurchaseFinished:: verify signature start");
            statusCallback.needsVerificationSignature(developerPayload,
                purchase.getOriginalJson(), purchase.getSignature());
          }
        }
      };

  /**
   * Expects params[0] to be the receipt JSON and params[1] the signature, both Strings. It sends
   * them to the server as a PURCHASE verification together with payment sequence, user key, user
   * channel, currency and price. On success the status callback is asked to consume the purchase;
   * on failure the server result and body go to the inherited callback.
   */
  @Override
  public void verifySignature(Payload developerPayload, Object... params) {
    String receipt = (String) params[0];
    String signature = (String) params[1];

    JSONObject requestData;
    requester.log(Log.INFO, payment,
        String.format("in verify Signature receipt: %s, payload: %s", receipt, developerPayload));

    String currency = payment.getCurrency();
    float price = payment.getPrice();
    // Price data comes from the payment first. If its currency is empty or its price is zero or
    // negative, the developerPayload field inside the receipt JSON is decoded, and its values are
    // used when it has a currency and non-negative micros.
    if (TextUtils.isEmpty(currency) || (price <= 0)) {
      String developerPayloadString = extractDeveloperPayload(receipt);
      if (developerPayloadString != null) {
        Payload developerPayload2 = getPayloadByEncodedValue(developerPayloadString);
        if (!TextUtils.isEmpty(developerPayload2.getCurrency())
            && (developerPayload2.getPriceMicros() >= 0)) {
          currency = developerPayload2.getCurrency();
          price = microsToPrice(developerPayload2.getPriceMicros());
        }
      }
    }
    // A JSON error while building the request is logged and rethrown as InAppRuntimeException, so
    // no verification request goes out.
    try {
      requestData = new JSONObject();
      // verifyType PURCHASE marks this as the signature check, as opposed to the CONSUME check
      // that verifyReceipt sends.
      requestData.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
      requestData.put("paymentSeq", developerPayload.getPaymentSeq());
      requestData.put("userKey", developerPayload.getUserSession().getUserId());
      requestData.put("userChannel", developerPayload.getUserSession().getUserChannel());
      requestData.put("receipt", receipt);
      requestData.put("signature", signature);
      requestData.put("currency", currency);
      requestData.put("price", price);
    } catch (JSONException e) {
      requester.log(Log.ERROR, payment, e);
      throw new InAppRuntimeException(e.getMessage());
    }
    requester.log(Log.INFO, payment, "verification signature start");
    requester.requestVerification(requestData, new InAppCallback() {

      public void handleVerificationResult(INEResult result, JsonElement responseBody) {
        requester.log(Log.INFO, payment, "requestVerification::result: " + result);
        if (!result.isSuccess()) {
          requester.log(Log.ERROR, payment, "verification signature result: " + result + ", payload: "
              + developerPayload);
          callback.onCallback(result, responseBody);
          return;
        }
        // Only a verified purchase of the current payment advances that payment's status. A
        // resumed purchase with another payment sequence is still passed on for consumption
        // without touching this payment's status.
        if (payment.getPaymentSeq().equals(developerPayload.getPaymentSeq())) {
          payment.setStatus(Payment.PaymentStatus.VERIFIED_SIGNATURE);
        }
        requester.log(Log.INFO, payment, "verifySignature:: market consume start");
        statusCallback.needsConsumePurchase(developerPayload, receipt, signature);
      }

      @Override
      public void onCallback(INEResult result, Object obj) {
        handleVerificationResult(result, (JsonElement) obj);
      }
    });
  }

  /**
   * Rebuilds an inapp Purchase from the receipt in params[0] and the signature in params[1]. The
   * helper's asynchronous consume is then called on the UI thread, and completion lands in
   * consumeFinishedListener.
   */
  @Override
  public void consumePurchase(Payload developerPayload, Object... params) {
    String receipt = (String) params[0];
    String signature = (String) params[1];

    Purchase purchaseToConsume = null;
    try {
      purchaseToConsume = new Purchase("inapp", receipt, signature);
    } catch (JSONException e) {
      Logger.e(e);
      requester.log(Log.ERROR, payment, e);
    }
    requester.log(Log.INFO, payment, "mIabHelper consumeAsync start");
    final Purchase finalPurchaseToConsume = purchaseToConsume;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iabHelper.consumeAsync(finalPurchaseToConsume, consumeFinishedListener);
      }
    });
  }

  /**
   * Ends the consume step. A missing helper or an unsuccessful consume reports
   * INAPP_CONSUME_ERROR. Otherwise the payment becomes CONSUMED, and the status callback is asked
   * to verify the receipt using the purchase's own payload and receipt JSON.
   */
  private IabHelper.OnConsumeFinishedListener consumeFinishedListener =
      new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
          requester.log(Log.INFO, payment, "Consumption finished. Purchase: " + purchase + ", result: "
              + result);

          if (iabHelper == null) {
            Logger.d("mIabHelper is null");
            InAppResult iabResult = new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(),
                "mIabHelper is null::" + result.toString());
            requester.log(Log.ERROR, payment, iabResult.toString());
            callback.onCallback(iabResult, null);
          } else if (!result.isConsumeSuccess()) {
            requester.log(Log.ERROR, payment, "Consume flow has been failed: " + result);
            InAppResult iabResult =
                new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), result.toString());
            callback.onCallback(iabResult, null);
          } else {
            // A not-owned result passes through on this success path and is only noted at debug
            // level.
            if (result.isNotOwnedItem()) {
              requester.log(Log.DEBUG, payment, "Item not owned: " + result);
            }
            payment.setStatus(Payment.PaymentStatus.CONSUMED);
            requester.log(Log.INFO, payment, "mConsumeFinishedListener:: verify receipt start");
            Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
            statusCallback.needsVerificationReceipt(developerPayload, purchase.getOriginalJson());
          }
        }
      };

  /**
   * Sends the receipt from params[0] as a CONSUME verification, with payment sequence, user key
   * and user channel. On success the payment becomes VERIFIED_RECEIPT when the sequences match,
   * purchase-log deletion for that sequence is requested, and the server body goes to the
   * inherited callback. On failure the raw result and body go there instead.
   */
  @Override
  public void verifyReceipt(Payload developerPayload, Object... params) {
    String receipt = (String) params[0];

    JSONObject requestData;
    try {
      requestData = new JSONObject();
      requestData.put("verifyType", AbstractInAppRequester.VerifyType.CONSUME);
      requestData.put("paymentSeq", developerPayload.getPaymentSeq());
      requestData.put("userKey", developerPayload.getUserSession().getUserId());
      requestData.put("userChannel", developerPayload.getUserSession().getUserChannel());
      requestData.put("receipt", receipt);
    } catch (JSONException e) {
      requester.log(Log.ERROR, payment, e);
      throw new InAppRuntimeException(e.getMessage());
    }
    requester.log(Log.INFO, payment, "verification receipt start");
    requester.requestVerification(requestData, new InAppCallback() {

      public void handleReceiptResult(INEResult result, JsonElement responseBody) {
        requester.log(Log.INFO, payment, "verification receipt result: " + result + ", payload: "
            + developerPayload);
        if (!result.isSuccess()) {
          callback.onCallback(result, responseBody);
        } else {
          // The server body is converted from its Gson form to an org.json object for the final
          // callback.
          JSONObject response = null;
          try {
            response = new JSONObject(responseBody.toString());
          } catch (JSONException e) {
            Logger.e(e);
            requester.log(Log.ERROR, payment, e);
          }
          if (payment.getPaymentSeq().equals(developerPayload.getPaymentSeq())) {
            payment.setStatus(Payment.PaymentStatus.VERIFIED_RECEIPT);
          }
          // Log deletion is requested for the payload's payment sequence before the final success
          // callback fires.
          statusCallback.needsDeletePurchaseLog(developerPayload.getPaymentSeq());
          requester.log(Log.INFO, payment,
              "verification receipt done, payload.getPaymentSeq(): " + developerPayload.getPaymentSeq());
          callback.onCallback(result, response);
        }
      }

      @Override
      public void onCallback(INEResult result, Object obj) {
        handleReceiptResult(result, (JsonElement) obj);
      }
    });
  }

  /**
   * Forwards activity results to the helper when one exists; whether the helper took the result is
   * only logged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.v("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    if (iabHelper == null) {
      Logger.d("mIabHelper is null");
    } else if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
      Logger.v("onActivityResult, handleActivityResult is false.");
    } else {
      Logger.v("onActivityResult handled by IABUtil.");
    }
  }

  /**
   * Disposes the helper and clears the field, so a later initializeInappHelper sets up a new one
   * and pending listeners see a null helper.
   */
  @Override
  public void onDestroy() {
    Logger.v("onDestroy.");
    if (iabHelper != null) {
      iabHelper.dispose();
      iabHelper = null;
    }
  }

  @Override
  public void onResume() {
    Logger.d("onResume()");

  }

  /**
   * Returns the developerPayload string from a receipt JSON, or null when the receipt is not valid
   * JSON or lacks that key; parse errors are printed and not rethrown.
   */
  private String extractDeveloperPayload(String receipt) {
    String developerPayload = null;

    try {
      JSONObject extractedObject = new JSONObject(receipt);
      if (extractedObject.has("developerPayload")) {
        developerPayload = extractedObject.getString("developerPayload");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return developerPayload;

  }

  /**
   * Fetches store details for each entry of itemList, whose entries are objects with itemSeq,
   * itemName and marketItemId. It returns to inecallback a JSONArray of those items with unit
   * price, currency and the store's localized price text added. Items without store details are
   * left out, e.g. three inputs with one unknown ID give two entries.
   */
  @Override
  public void queryItemDetails(Activity activity, JSONArray itemList, final INECallback inecallback) {
    List<String> productIds;
    productIds = new ArrayList<String>();
    // All market item IDs go into one store query.
    for (int i = 0; i < itemList.length(); i++) {
      JSONObject item = itemList.optJSONObject(i);
      productIds.add(item.optString("marketItemId"));
    }
    // A helper that is still busy or missing after the wait ends the call with
    // INAPP_IN_PROGRESS_ERROR on inecallback, not on the inherited callback.
    if (waitForAsyncInProgress()) {
      InAppResult result =
          new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
              InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage());
      requester.log(Log.ERROR, payment, result.toString());
      inecallback.onCallback(result, null);
      return;
    }
    requester.log(Log.INFO, payment, "queryInventoryAsync start");
    iabHelper.queryInventoryAsync(true, productIds, new IabHelper.QueryInventoryFinishedListener() {
      @Override
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        requester.log(Log.INFO, payment, "queryItemDetails.onQueryInventoryFinished");
        if (!result.isSuccess()) {
          InAppResult inAppResult =
              new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), result.getMessage());
          requester.log(Log.ERROR, payment, inAppResult.toString());
          inecallback.onCallback(inAppResult, null);
          return;
        }
        JSONArray queriedItemListArr = new JSONArray();

        for (int i = 0; i < itemList.length(); i++) {
          JSONObject item = itemList.optJSONObject(i);
          // optLong yields 0 for a missing itemSeq and optString yields an empty string for a
          // missing itemName; these defaults are written out unchanged.
          Long itemSeq = item.optLong("itemSeq");
          String itemName = item.optString("itemName");
          String marketItemId = item.optString("marketItemId");
          SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);
          if (skuDetails == null) {
            continue;
          }
          long priceMicros = skuDetails.getPriceMicros();
          String currency = skuDetails.getCurrency();
          String localizedPrice =  skuDetails.getPrice();

          JSONObject queriedItem = new JSONObject();
          try {
            queriedItem.put("itemSeq", itemSeq);
            queriedItem.put("itemName", itemName);
            queriedItem.put("marketItemId", marketItemId);
            // Price is the micros value turned into units, e.g. 990000 becomes 0.99.
            queriedItem.put("price", microsToPrice(priceMicros));
            queriedItem.put("currency", currency);
            queriedItem.put("localizedPrice", localizedPrice);
          } catch (JSONException e) {
            requester.log(Log.ERROR, payment, e);
            throw new InAppRuntimeException(e.getMessage());
          }
          queriedItemListArr.put(queriedItem);
        }
        requester.log(Log.INFO, payment, "queryInventoryAsync done.");
        inecallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), queriedItemListArr);
      }
    });
  }

  /**
   * Recovers purchases that never finished. It reads item IDs from the itemList in responseBody
   * and queries the store. It gathers this user's store purchases plus stored PURCHASED and
   * CONSUMED logs and sends them all for server verification in one request. Verified entries go
   * to deletePurchaseLog, flagged purchases are consumed, and success and fail lists are reported
   * through inecallback.
   */
  @Override
  public void processesIncompletePurchases(Activity activity, final INECallback inecallback, JsonElement responseBody) {
    List<String> productIds = new ArrayList<String>();
    try {
      // A malformed body is only logged; the store query then runs with whatever IDs were read
      // before the error.
      JSONArray itemList = new JSONObject(responseBody.toString()).getJSONArray("itemList");
      for (int i = 0; i < itemList.length(); i++) {
        JSONObject item = itemList.optJSONObject(i);
        productIds.add(item.optString("marketItemId"));
      }
    } catch (JSONException e) {
      requester.log(Log.ERROR, payment, e);
    }

    if (waitForAsyncInProgress()) {
      InAppResult result =
          new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(),
              InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage());
      requester.log(Log.ERROR, payment, result.toString());
      inecallback.onCallback(result, null);
      return;
    }
    requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync start");
    iabHelper.queryInventoryAsync(true, productIds, new IabHelper.QueryInventoryFinishedListener() {
      @Override
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync.onQueryInventoryFinished");
        // Unlike queryInventory, a failed query here reports INAPP_INITIALIZED_ERROR with that
        // type's fixed message.
        if ((!result.isSuccess()) || (inventory == null)) {
          InAppResult inAppResult =
              new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
                  InAppExceptionType.INAPP_INITIALIZED_ERROR.getMessage());
          requester.log(Log.ERROR, payment, inAppResult.toString());
          inecallback.onCallback(inAppResult, null);
          return;
        }

        try {
          final JSONArray targets = collectPurchases(inventory);
          JSONArray consumedTargets = collectConsumedPurchases(inventory);

          // Store purchases and PURCHASED logs come first, then CONSUMED logs. Only targets,
          // without the CONSUMED part, is later searched to rebuild purchases for consumption.
          final JSONArray finalTargets = JsonHelper.concat(targets, consumedTargets);
          // With nothing to verify, an empty success list and an empty fail list are reported at
          // once as success.
          if (finalTargets.length() == 0) {
            final JSONObject inappCallbackResult = new JSONObject();
            setResultForProcessesIncompletePurchases(inappCallbackResult, new ArrayList<JSONObject>(),
                new ArrayList<JSONObject>());
            requester.log(Log.DEBUG, payment, "targets.length() is 0");
            inecallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), inappCallbackResult);
            return;
          }
          requester.log(Log.INFO, payment,
              "processesIncompletePurchases::queryInventoryAsync::requestMultipleVerification start");
          requester.requestMultipleVerification(finalTargets, new InAppCallback() {
            @Override
            public void onCallback(INEResult result, Object obj) {
              handleMultipleVerificationResult(result, (JsonElement) obj);
            }

            private void handleMultipleVerificationResult(INEResult result, final JsonElement responseBody) {
              if (!result.isSuccess()) {
                requester.log(Log.ERROR, payment, "requestMultipleVerification result: " + result);
                inecallback.onCallback(result, responseBody);
                return;
              }

              try {
                JSONArray responseArr = new JSONArray(responseBody.toString());
                // The classification hands back three Java lists inside one JSONObject; the casts
                // below read them back out under the same keys.
                JSONObject classifiedPurchases = classifyVerifiedPurchases(responseArr, targets, inventory);

                List<JSONObject> successList = (List<JSONObject>) classifiedPurchases.get("successList");
                final List<JSONObject> failList = (List<JSONObject>) classifiedPurchases.get("failList");
                final List<Purchase> needsConsumeList = (List<Purchase>) classifiedPurchases.get("needsConsumeList");
                final JSONObject inappCallbackResult = new JSONObject();
                // Purchase logs are handed for deletion for everything the server accepted, before
                // any consume runs.
                deletePurchaseLog(successList);

                // When the server asked for no consumption, the lists are final and are reported
                // now.
                if (needsConsumeList.isEmpty()) {
                  setResultForProcessesIncompletePurchases(inappCallbackResult, successList, failList);
                  requester.log(Log.DEBUG, payment, "needsConsumeList.isEmpty(): " + needsConsumeList.isEmpty());
                  inecallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), inappCallbackResult);
                  return;
                }

                // The success list is captured so that consume failures can move entries out of it
                // inside the listener.
                final List<JSONObject> finalSuccessList = successList;
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    requester.log(Log.INFO, payment, "processesIncompletePurchases::consumeAsync start");
                    iabHelper.consumeAsync(needsConsumeList, new IabHelper.OnConsumeMultiFinishedListener() {
                      @Override
                      public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        // Results are index-aligned with purchases: results.get(i) belongs to
                        // purchases.get(i).
                        for (int i = 0; i < purchases.size(); i++) {
                          Purchase purchase = purchases.get(i);
                          IabResult result = results.get(i);
                          String developerPayload = purchase.getDeveloperPayload();
                          Payload payload = getPayloadByEncodedValue(developerPayload);

                          requester.log(Log.INFO, payment,
                              "processesIncompletePurchases::consumeAsync::result : " + result.toString());
                          // a failed consume moves the purchase from the success list to the fail list
                          if (result.isFailure()) {
                            // The success entry is found by the payment sequence in the consumed
                            // purchase's payload. A not-owned result leaves the entry in the
                            // success list, and a sequence with no entry there changes nothing.
                            JSONObject resultPurchase = findByPaymentSeq(finalSuccessList, payload.getPaymentSeq());
                            if ((resultPurchase != null) && (!result.isNotOwnedItem())) {
                              finalSuccessList.remove(resultPurchase);
                              failList.add(resultPurchase);
                            }
                          }
                        }

                        // Reported as success even when some consumes failed; callers tell the two
                        // apart by the fail list.
                        setResultForProcessesIncompletePurchases(inappCallbackResult, finalSuccessList, failList);

                        requester.log(Log.INFO, payment, "processesIncompletePurchases::consumeAsync done.");
                        inecallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), inappCallbackResult);
                      }
                    });
                  }
                });
              } catch (JSONException e) {
                requester.log(Log.ERROR, payment, e);
                throw new InAppRuntimeException(e.getMessage());
              }
              requester.log(Log.INFO, payment,
                  "processesIncompletePurchases::queryInventoryAsync::requestMultipleVerification done.");
            }
          });
        } catch (JSONException e) {
          requester.log(Log.ERROR, payment, e);
          throw new InAppRuntimeException(e.getMessage());
        }
        requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync done");
      }
    });
  }

  /**
   * Builds PURCHASE verification targets for store purchases whose payload user channel and user
   * ID match the current session. It then adds PURCHASED logs whose payment sequence is non-empty
   * and not already covered. For example, a store purchase with sequence A plus logs A and B give
   * targets A from the store and B from the log, so A is not verified twice.
   */
  private JSONArray collectPurchases(Inventory inventory) throws JSONException {
    JSONArray targets =
        new JSONArray();
    UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
    List<Purchase> purchases = inventory.getAllPurchases();

    Set<String> reverifiedPaymentSeqSet = new HashSet<String>();
    for (Purchase purchase : purchases) {
      JSONObject target =
          new JSONObject();
      Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
      // Purchases with no session in their payload, or belonging to another channel or user, are
      // skipped and never verified here.
      if (payload.getUserSession() == null
          || userSession.getUserChannel() != payload.getUserSession().getUserChannel()
          || !userSession.getUserId().equals(payload.getUserSession().getUserId())) {
        continue;
      }

      String currency = payload.getCurrency();
      long priceMicros = payload.getPriceMicros();
      // Payload price data is used unless the currency is empty or the micros are zero. In that
      // case live SKU details replace both; with no details the payload values are sent as they
      // are, e.g. zero micros becomes price 0.0.
      if ((TextUtils.isEmpty(currency)) || (priceMicros == 0)) {
        SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
        if (skuDetails != null) {
          currency = skuDetails.getCurrency();
          priceMicros = skuDetails.getPriceMicros();
        }
      }

      // Only non-empty sequences are remembered, and log entries with an empty sequence are
      // dropped anyway in the loop below.
      String paymentSeq = payload.getPaymentSeq();
      if (!TextUtils.isEmpty(paymentSeq)) {
        reverifiedPaymentSeqSet.add(paymentSeq);
      }

      target.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
      target.put("paymentSeq", paymentSeq);
      target.put("userChannel", userSession.getUserChannel());
      target.put("userKey", userSession.getUserId());
      target.put("receipt", purchase.getOriginalJson());
      target.put("signature", purchase.getSignature());
      target.put("currency", currency);
      target.put("price", microsToPrice(priceMicros));
      targets.put(target);
    }

    JSONArray purchaseLogs = collectPurchaseLogs(inventory, PurchaseStatus.PURCHASED);
    for (int i = 0; i < purchaseLogs.length(); i++) {
      JSONObject purchaseLog = (JSONObject) purchaseLogs.get(i);
      String purchaseLogPaymentSeq = purchaseLog.optString("paymentSeq");
      if (!TextUtils.isEmpty(purchaseLogPaymentSeq)
          && !reverifiedPaymentSeqSet.contains(purchaseLogPaymentSeq)) {
        targets.put(purchaseLogs.get(i));
      }
    }
    return targets;
  }

  private JSONArray collectConsumedPurchases(Inventory inventory) throws JSONException {
    return collectPurchaseLogs(inventory, PurchaseStatus.CONSUMED);
  }

  /**
   * Turns every stored purchase log with the given status for the current session into a
   * verification target, using the log's receipt and signature. PURCHASED logs get type PURCHASE
   * and any other status gets type CONSUME.
   */
  private JSONArray collectPurchaseLogs(Inventory inventory,
      PurchaseStatus purchaseStatus) throws JSONException {
    JSONArray targets =
        new JSONArray();
    PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
    UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
    List<PurchaseLog> purchaseLogs =
        purchaseLogDaoHelper.getListBy(purchaseStatus, userSession);
    for (PurchaseLog purchaseLog : purchaseLogs) {
      JSONObject target =
          new JSONObject();

      SkuDetails skuDetails = inventory.getSkuDetails(purchaseLog.getMarketItemId());
      target.put("verifyType", purchaseStatus == PurchaseStatus.PURCHASED
          ? AbstractInAppRequester.VerifyType.PURCHASE : AbstractInAppRequester.VerifyType.CONSUME);
      target.put("paymentSeq", purchaseLog.getPaymentSeq());
      target.put("userChannel", userSession.getUserChannel());
      target.put("userKey", userSession.getUserId());
      target.put("receipt", purchaseLog.getReceipt());
      target.put("signature", purchaseLog.getSignature());
      // Currency and price are added only when the store still has details for the log's item;
      // otherwise those keys are absent from the target.
      if (skuDetails != null) {
        target.put("currency", skuDetails.getCurrency());
        target.put("price", microsToPrice(skuDetails.getPriceMicros()));
      }
      targets.put(target);
    }
    return targets;
  }

  /**
   * Sorts the server's per-purchase responses, in response order, into a success list (code 0), a
   * fail list (any other code) and a list of Purchase objects to consume. Each list entry carries
   * payment sequence, purchase token, item sequence, market item ID, and live currency and price.
   * Currency and price are null when the store has no details for that item.
   */
  private JSONObject classifyVerifiedPurchases(JSONArray responseArr, JSONArray purchases, Inventory inventory)
      throws JSONException {
    List<Purchase> needsConsumeList = new ArrayList<Purchase>();
    List<JSONObject> successList = new ArrayList<JSONObject>();
    List<JSONObject> failList = new ArrayList<JSONObject>();

    for (int i = 0; i < responseArr.length(); i++) {
      JSONObject response = (JSONObject) responseArr.get(i);
      // optInt gives 0 when the code is missing, which counts as success; getString makes a
      // missing paymentSeq throw JSONException.
      int code = response.optInt("code");
      boolean consumeNecessity = response.optBoolean("consumeNecessity");
      String paymentSeq = response.getString("paymentSeq");
      String marketItemId = response.optString("marketItemId");

      SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);
      JSONObject result = new JSONObject();
      result.put("paymentSeq", paymentSeq);
      result.put("purchaseToken", response.opt("purchaseToken"));
      result.put("itemSeq", response.opt("itemSeq"));
      result.put("marketItemId", response.opt("marketItemId"));
      result.put("currency", skuDetails == null ? null : skuDetails.getCurrency());
      result.put("price", skuDetails == null ? null : microsToPrice(skuDetails.getPriceMicros()));
      if (code == 0) {
        if (consumeNecessity) {
          // Consumption needs the receipt and signature that were sent, so the matching target is
          // looked up by payment sequence among the targets passed in.
          JSONObject purchase = pickOutByPaymentSeq(purchases, paymentSeq);
          needsConsumeList.add(new Purchase("inapp", purchase.getString("receipt"), purchase.getString("signature")));
        }
        successList.add(result);
      } else {
        failList.add(result);
      }
    }

    JSONObject classifiedPurchaseList = new JSONObject();
    classifiedPurchaseList.put("successList", successList);
    classifiedPurchaseList.put("failList", failList);
    classifiedPurchaseList.put("needsConsumeList", needsConsumeList);
    return classifiedPurchaseList;
  }

  // Returns true if the helper is missing or still busy after waiting; false as soon as it is free.
  private boolean waitForAsyncInProgress() {
    // A null helper counts as busy, so callers report INAPP_IN_PROGRESS_ERROR instead of starting
    // a query.
    if (iabHelper != null) {
      int maxTry = 4;
      int trialCount = 0;
      boolean hasWaited = false;

      while (true) {
        // Makes up to four checks, with a 500 ms sleep after each busy one. A helper that is free
        // on the third check returns false after about one second, while four busy checks return
        // true after about two seconds. The sleep blocks the calling thread.
        if (trialCount < maxTry) {
          if (!iabHelper.isAsyncInProgress()) {
            return false;
          }
          trialCount++;
          hasWaited = true;

          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            Logger.e(e);
          }
        } else {
          break;
        }
      }

      // Reached only after four busy checks, where hasWaited is always true.
      return hasWaited;
    }
    return true;
  }

  /**
   * Divides exactly in BigDecimal before narrowing to float, e.g. 1,200,000,000 micros gives
   * 1200.0. Dividing by a power of ten always has a finite decimal result, so divide without a
   * scale cannot throw here.
   */
  private Float microsToPrice(long microsPrice) {
    return new BigDecimal(microsPrice).divide(MICROS_PER_UNIT).floatValue();
  }

  /**
   * Linear search returning the first entry whose paymentSeq equals the given one, or null;
   * entries without the key compare as empty strings.
   */
  private JSONObject findByPaymentSeq(List<JSONObject> list, String paymentSeq) {
    for (int i = 0; i < list.size(); i++) {
      JSONObject obj = list.get(i);
      if (obj.optString("paymentSeq").equals(paymentSeq)) {
        return obj;
      }
    }
    return null;
  }

}
