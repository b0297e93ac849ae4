/*
 * Stand-in for Google Play's in-app billing (v3) AIDL interface com.android.vending.billing.IInAppBillingService,
 * which the Play Store app implements and apps compile from its .aidl file. Only the methods IabHelper calls are
 * here. Only the in-process form is here: Stub.asInterface returns the local implementation of a Binder in the
 * same process; there is no Parcel proxy for a service in another process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

  /**
   * Returns RESPONSE_CODE 0 if the API version supports the item type.
   */
  int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

  /**
   * skusBundle holds the SKUs under "ITEM_ID_LIST"; the answer holds "RESPONSE_CODE" and "DETAILS_LIST", one JSON
   * string per item.
   */
  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

  /**
   * The answer holds "RESPONSE_CODE" and, on success, the PendingIntent of the purchase screen under "BUY_INTENT".
   */
  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
      throws RemoteException;

  /**
   * The answer holds "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
   * "INAPP_DATA_SIGNATURE_LIST" and, when more pages follow, "INAPP_CONTINUATION_TOKEN".
   */
  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
      throws RemoteException;

  /**
   * Returns the response code of consuming the purchase with the token.
   */
  int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

  /**
   * Base of a service implementation. The binder it returns from onBind answers queryLocalInterface with itself.
   */
  abstract class Stub extends Binder implements IInAppBillingService {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the local implementation behind the binder, or null for a null binder or one of another process.
     */
    public static IInAppBillingService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IInAppBillingService) {
        return (IInAppBillingService) iin;
      }
      return null;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
