/*
 * Wraps Google Play's in-app billing service, version 3, for "inapp" items. startSetup binds the
 * service and, once it connects, stores the stub that every later call uses and marks setup done;
 * dispose unbinds it. launchPurchaseFlow stores a request code and listener, which
 * handleActivityResult later reads to turn the purchase screen's result into an IabResult and a
 * Purchase. queryInventory blocks, while queryInventoryAsync and both consumeAsync run on a new
 * thread, clear asyncInProgress there, and post the listener call to the main thread through
 * mainHandler.
 */
package com.milevo.mobill.api.google.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.util.IabException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3) for "inapp" items: setup, inventory query,
 * purchase flow and consumption. The async calls run on a background thread and call their listener on the main
 * thread. Only one async operation is expected at a time; isAsyncInProgress tells whether one is running.
 */
public class IabHelper {

  // Google Play billing response codes
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  /**
   * Given to the setup listener when no billing service is found on the device or the bind fails.
   */
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  /**
   * IabResult.isNotOwnedItem checks this code, so consuming an item that is not owned still counts
   * as consume success.
   */
  public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

  // codes of errors found by the helper itself
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  /**
   * The helper's own codes are negative, apart from the billing response codes above.
   */
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
  public static final int IABHELPER_MISSING_TOKEN = -1007;

  // Bundle and Intent extra keys of the billing service
  public static final String RESPONSE_CODE = "RESPONSE_CODE";
  public static final String DETAILS_LIST = "DETAILS_LIST";
  public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
  public static final String BUY_INTENT = "BUY_INTENT";
  public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
  public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
  /**
   * Present while getPurchases has more pages; queryInventory passes it back to fetch the next
   * page.
   */
  public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
  public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
  public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

  /**
   * Every service call passes this type, so only "inapp" items are queried, bought or consumed.
   */
  public static final String ITEM_TYPE_INAPP = "inapp";

  /**
   * Sent with every call; startSetup checks through isBillingSupported that the service accepts
   * it.
   */
  private static final int API_VERSION = 3;
  private static final String TAG = "IabHelper";

  private final Context context;
  /**
   * Bound to the main looper, so listener calls posted from the worker threads run on the main
   * thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean debugLog;
  private boolean setupDone;
  /**
   * Volatile because worker threads clear it while the main thread reads it through
   * isAsyncInProgress.
   */
  private volatile boolean asyncInProgress;
  /**
   * Set in onServiceConnected and cleared on disconnect; every operation below calls it directly,
   * so setup must have connected first.
   */
  private IInAppBillingService service;
  /**
   * Kept so that dispose can unbind the same connection.
   */
  private ServiceConnection serviceConn;

  // the pending purchase flow, answered in handleActivityResult
  private int requestCode;
  /**
   * Cleared by dispose; handleActivityResult then still returns true for the stored request code
   * but calls no listener.
   */
  private OnIabPurchaseFinishedListener purchaseListener;

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  /**
   * The results list is in the same order as the purchases list: results.get(i) belongs to
   * purchases.get(i).
   */
  public interface OnConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
  }

  /**
   * The activity is the context the billing service is bound from.
   */
  public IabHelper(Activity activity) {
    // Stored as a Context; its package name goes with every service call and it owns the service
    // binding.
    context = activity;
  }

  public void enableDebugLogging(boolean enable) {
    debugLog = enable;
  }

  public boolean isSetupDone() {
    return setupDone;
  }

  public boolean isAsyncInProgress() {
    return asyncInProgress;
  }

  /**
   * Binds the billing service and checks that it supports "inapp" items. The listener gets a failure at once when
   * no billing service can be bound, otherwise once the service has connected.
   *
   * @throws IllegalStateException if the helper is already set up
   */
  public void startSetup(final OnIabSetupFinishedListener listener) {
    if (setupDone) {
      throw new IllegalStateException("IAB helper is already set up.");
    }
    logDebug("Starting in-app billing setup.");
    ServiceConnection conn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        logDebug("Billing service disconnected.");
        // Only the stub is dropped; setupDone and serviceConn keep their values.
        service = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        logDebug("Billing service connected.");
        service = IInAppBillingService.Stub.asInterface(binder);
        try {
          // A non-zero answer is passed to the listener unchanged as the result code, and
          // setupDone stays false.
          int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
          if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            return;
          }
          // Set before the listener call, so the listener already sees isSetupDone return true.
          setupDone = true;
          listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } catch (RemoteException e) {
          listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
              "RemoteException while setting up in-app billing: " + e));
        }
      }
    };

    // The package restriction means only the Play Store's billing service can answer this bind.
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    // An empty list means no installed app offers the service, so the bind is skipped and the
    // unavailable result below is sent.
    if (!context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
      // kept for dispose, which unbinds it even when bindService answered false
      serviceConn = conn;
      if (context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
        return;
      }
    }
    // Reached when no service matched or bindService returned false.
    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
        "Billing service unavailable on device."));
  }

  /**
   * Unbinds the billing service. Operations still running finish and call their listeners.
   */
  public void dispose() {
    logDebug("Disposing.");
    setupDone = false;
    if (serviceConn != null) {
      context.unbindService(serviceConn);
      serviceConn = null;
    }
    purchaseListener = null;
  }

  /**
   * Asks the service for the purchase screen of the SKU and opens it with act.startIntentSenderForResult. The
   * outcome reaches the listener through handleActivityResult, or at once if the screen cannot be opened.
   */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode,
      OnIabPurchaseFinishedListener listener, String developerPayload) {
    // Set before the service call; each failure path below clears it, and otherwise
    // handleActivityResult clears it.
    asyncInProgress = true;
    logDebug("Constructing buy intent for " + sku);
    try {
      Bundle buyIntentBundle =
          service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
      // getInt gives 0 for a missing key, which reads as OK.
      int response = buyIntentBundle.getInt(RESPONSE_CODE);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        asyncInProgress = false;
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
        return;
      }
      PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
      // Stored right before the screen opens, so handleActivityResult answers only this request
      // code from now on.
      this.requestCode = requestCode;
      purchaseListener = listener;
      // The screen's result arrives in act's onActivityResult, which has to pass it to
      // handleActivityResult to reach the listener.
      act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      asyncInProgress = false;
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
    } catch (RemoteException e) {
      asyncInProgress = false;
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
          "Remote exception while starting purchase flow"), null);
    }
  }

  /**
   * Finishes a purchase flow from the purchase screen's activity result.
   *
   * @return false if the result is not for the pending purchase flow's request code
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for other request codes are left for the host activity to handle.
    if (requestCode != this.requestCode) {
      return false;
    }
    // Cleared for every outcome below, cancellation included.
    asyncInProgress = false;
    IabResult result;
    Purchase purchase = null;
    // Checked in order: cancel, other result code, missing data, then the response extra. For
    // example RESULT_OK with RESPONSE_CODE 7 gives IabResult(7, "Problem purchasing item.") and no
    // purchase.
    if (resultCode == Activity.RESULT_CANCELED) {
      result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
    } else if (resultCode != Activity.RESULT_OK) {
      result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response: " + resultCode);
    } else if (data == null) {
      result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
    } else {
      // A missing RESPONSE_CODE extra defaults to OK, leaving the data and signature to decide the
      // result.
      int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
      String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
      String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
      logDebug("Purchase result: " + response + ", data: " + purchaseData);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        result = new IabResult(response, "Problem purchasing item.");
      } else if ((purchaseData == null) || (dataSignature == null)) {
        result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
      } else {
        try {
          // Purchase throws JSONException when the data is not a JSON object; that becomes a
          // bad-response result.
          purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
          result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } catch (JSONException e) {
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
        }
      }
    }
    // On every failure the listener gets a null purchase.
    if (purchaseListener != null) {
      purchaseListener.onIabPurchaseFinished(result, purchase);
    }
    return true;
  }

  /**
   * Blocking query of the owned "inapp" purchases, page by page. With querySkuDetails the details of the owned
   * SKUs and of moreSkus are added.
   */
  public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
    Inventory inv = new Inventory();
    try {
      // Null asks for the first page.
      String continueToken = null;
      do {
        Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
            continueToken);
        int response = ownedItems.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
          throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."));
        }
        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = ownedItems.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
        // Data and signature lists are read by the same index, so entry i's signature is
        // signatureList.get(i).
        for (int i = 0; i < purchaseDataList.size(); i++) {
          // addPurchase keys by SKU, so a later purchase of the same SKU replaces an earlier one.
          inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
        }
        continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
      } while (continueToken != null);

      if (querySkuDetails) {
        // A copy, so the extra SKUs can be added without changing the inventory.
        ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus());
        if (moreSkus != null) {
          for (String sku : moreSkus) {
            // Duplicates are skipped: owned ["a"] with moreSkus ["a", "b"] asks for ["a", "b"].
            if (!skus.contains(sku)) {
              skus.add(sku);
            }
          }
        }
        // With nothing owned and no extra SKUs, no details call is made and the inventory holds no
        // details.
        if (!skus.isEmpty()) {
          Bundle querySkus = new Bundle();
          querySkus.putStringArrayList(ITEM_ID_LIST, skus);
          Bundle skuDetails =
              service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
          int response = skuDetails.getInt(RESPONSE_CODE);
          if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(new IabResult(response, "Error refreshing inventory (querying prices of items)."));
          }
          for (String json : skuDetails.getStringArrayList(DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
          }
        }
      }
    } catch (RemoteException e) {
      // A remote or JSON failure on any page or in the details call ends the whole query, and the
      // partly built inventory is dropped.
      throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION,
          "Remote exception while refreshing inventory: " + e));
    } catch (JSONException e) {
      throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE,
          "Error parsing JSON response while refreshing inventory: " + e));
    }
    logDebug("Inventory: " + inv.getAllOwnedSkus());
    return inv;
  }

  /**
   * queryInventory on a background thread; the listener is called on the main thread.
   */
  public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
      final QueryInventoryFinishedListener listener) {
    // Set on the calling thread before the worker starts, so a check right after this call already
    // sees it.
    asyncInProgress = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Stays a success unless the query throws, in which case the exception's result is used
        // and inv stays null.
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        Inventory inv = null;
        try {
          inv = queryInventory(querySkuDetails, moreSkus);
        } catch (IabException e) {
          result = e.getResult();
        }
        // Cleared on the worker thread before posting, so the listener sees no operation in
        // progress.
        asyncInProgress = false;
        // The posted Runnable is an anonymous class, so it may only capture final locals.
        final IabResult finalResult = result;
        final Inventory finalInv = inv;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            listener.onQueryInventoryFinished(finalResult, finalInv);
          }
        });
      }
    }, "iab-query-inventory").start();
  }

  /**
   * Consumes the purchase on a background thread; the listener is called on the main thread.
   */
  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    asyncInProgress = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        // consumeResult catches RemoteException itself, so the worker always reaches the post.
        final IabResult result = consumeResult(purchase);
        asyncInProgress = false;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            listener.onConsumeFinished(purchase, result);
          }
        });
      }
    }, "iab-consume").start();
  }

  /**
   * Consumes the purchases one after another on a background thread; the listener gets the results in the same
   * order, on the main thread.
   */
  public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
    asyncInProgress = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        final List<IabResult> results = new ArrayList<IabResult>();
        // Purchases are consumed one at a time, and a failure does not stop the later ones.
        for (Purchase purchase : purchases) {
          results.add(consumeResult(purchase));
        }
        asyncInProgress = false;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            listener.onConsumeMultiFinished(purchases, results);
          }
        });
      }
    }, "iab-consume").start();
  }

  private IabResult consumeResult(Purchase purchase) {
    String token = purchase.getToken();
    // A missing or empty token gives a failure without any service call.
    if ((token == null) || token.isEmpty()) {
      return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
    }
    try {
      // Consuming frees the item to be bought again; a non-zero response, such as 8 for an unowned
      // item, becomes the result code.
      int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
      logDebug("Consume of sku " + purchase.getSku() + ": " + response);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        return new IabResult(response, "Error consuming sku " + purchase.getSku());
      }
      return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    } catch (RemoteException e) {
      return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
    }
  }

  private void logDebug(String msg) {
    // Messages are built even when logging is off; only the Log.d call is skipped.
    if (debugLog) {
      Log.d(TAG, msg);
    }
  }
}
