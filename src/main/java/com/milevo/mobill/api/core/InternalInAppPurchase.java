/*
 * Wraps a market-specific AbstractInAppPurchase, forwarding each purchase operation and lifecycle
 * event to it while keeping a local purchase log in step with the flow. setInAppPurchase must run
 * before initializeInappHelper, which copies this wrapper's payment, activity, callbacks and flag
 * onto the delegate, including this class's own statusCallback. The delegate reports each stage
 * through that callback. The callback records the purchase as PURCHASED, moves it to CONSUMED or
 * deletes it, then calls back into the delegate for the next step. After initialization, a
 * matching unfinished log entry is resumed instead of querying the inventory.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.util.Logger;

import java.util.Iterator;

import org.json.JSONArray;

class InternalInAppPurchase extends AbstractInAppPurchase {
    
	/**
	 * Delegate that receives every call; it must be set through setInAppPurchase before any other
	 * method runs, since none of them checks it for null.
	 */
	private AbstractInAppPurchase inAppPurchase;
	
	InternalInAppPurchase(AbstractInAppRequester requester) {
		super(requester);
		Logger.v("set requester");
	}
	
	void setInAppPurchase(AbstractInAppPurchase inAppPurchase) {
		Logger.v("set inAppPurchase");
		this.inAppPurchase = inAppPurchase;
	}
	
	@Override
	public void initializeInappHelper() {
		Logger.d("initializeIabHelper()");
		// statusCallback below is this class's own private field, which hides any inherited one,
		// so the delegate reports its stages back to this wrapper rather than straight to the app.
		inAppPurchase.payment = this.payment;
		inAppPurchase.activity = this.activity;
		inAppPurchase.callback = this.callback;
		inAppPurchase.apiCallback = this.apiCallback;
		inAppPurchase.statusCallback = this.statusCallback;
		inAppPurchase.purchaseInInitialize = this.purchaseInInitialize;
		inAppPurchase.initializeInappHelper();
	}
	
	// Resumes the first purchase left incomplete in the local purchase log, if any
	private boolean checkIncompletedPurchaseLogs() {
		PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
		// Entries are matched by the payment's market item id and the current user session, so
		// only this user's logs for this item count.
		boolean has = purchaseLogDaoHelper.hasElements(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession());
		if (has) {
			inAppPurchase.sendLog(Log.DEBUG, payment, "InternalInAppPurchase::has IncompletedPurchaseLogs: " + has);
			Iterator<PurchaseLog> purchases = purchaseLogDaoHelper.getAll(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession()).iterator();
			while (purchases.hasNext()) {
				PurchaseLog purchaseLog = purchases.next();
				Payload payload = new Payload(purchaseLog.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());
				Logger.d("purchaseLog.getStatusString(): " + purchaseLog.getStatusString());
				// A PURCHASED entry restarts at signature verification and a CONSUMED one at
				// receipt verification. Entries in any other status are skipped, and the first
				// match stops the scan with true.
				if(purchaseLog.isPurchased()) {
					Logger.i("Purchase Local Log: %s", purchaseLog);
					inAppPurchase.sendLog(Log.DEBUG, payment, "InternalInAppPurchase::PurchaseLog in DB exist: call verifySignature: " + purchaseLog);
					verifySignature(payload, purchaseLog.getReceipt(), purchaseLog.getSignature());
					return true;
				} else if(purchaseLog.isConsumed()) {
					Logger.i("Purchase Local Log: %s", purchaseLog);
					inAppPurchase.sendLog(Log.DEBUG, payment, "InternalInAppPurchase::PurchaseLog in DB exist: call verifyReceipt: " + purchaseLog);
					verifyReceipt(payload, purchaseLog.getReceipt(), purchaseLog.getSignature());
					return true;
				}
			}
		}
		
		// Reached when no entry exists or none is PURCHASED or CONSUMED; the caller then falls
		// back to queryInventory.
		return false;
	}
	
	@Override
	public void queryInventory() {
		Logger.d("queryInventory()");
		inAppPurchase.sendLog(Log.INFO, payment, "InternalInAppPurchase::queryInventory()");
		inAppPurchase.queryInventory();
	}
	
	@Override
	public void launchPurchaseFlow(Payload payload) {
		Logger.d("launchPurchaseFlow()");
		inAppPurchase.launchPurchaseFlow(payload);
	}

	@Override
	public void verifySignature(Payload payload, Object... args) {
		Logger.d("verifySignature()");
		inAppPurchase.verifySignature(payload, args);
	}
	
	@Override
	public void consumePurchase(Payload payload, Object... args) {
		Logger.d("consumePurchase()");
		inAppPurchase.consumePurchase(payload, args);
	} 
	
	@Override 
	public void verifyReceipt(Payload payload, Object... args) {
		Logger.d("verifyReceipt()");
		inAppPurchase.verifyReceipt(payload, args);
	}
	
	@Override
	public void queryItemDetails(Activity activity, JSONArray itemIds, INECallback callback) {
		Logger.d("queryItemDetails()");
		inAppPurchase.queryItemDetails(activity, itemIds, callback);
	}
	
	@Override 
	public void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement purchases) {
		Logger.d("processesIncompletePurchases()");
		inAppPurchase.processesIncompletePurchases(activity, callback, purchases);
	}
	
	@Override
	public void onResume() {
		Logger.d("onResume()");
		inAppPurchase.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("InternalInAppPurchase.onActivityResult()");
		inAppPurchase.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		Logger.d("onDestroy()");
		inAppPurchase.onDestroy();
	}
	
	@Override
	public void onRestart() {
		Logger.d("onRestart()");
		inAppPurchase.onRestart();
	}
	
	
	private InAppPurchaseStatusCallback statusCallback = new InAppPurchaseStatusCallback() {
		
		@Override
		public void onInitializeInappHelper() {
			Logger.v("InAppPurchaseStatusCallback::checkIncompletedPurchaseLogs");
			// Resuming a logged purchase takes priority; the inventory is queried only when
			// nothing was resumed.
			if(!checkIncompletedPurchaseLogs()) {
				queryInventory();
			}
		}

		@Override
		public void needsLaunchPurchaseFlow(Payload payload) {
			launchPurchaseFlow(payload);
		}

		@Override
		public void needsVerificationSignature(Payload payload,	Object... args) {
			inAppPurchase.sendLog(Log.INFO, payment, "needsVerificationSignature::payload.getPaymentSeq(): " + payload.getPaymentSeq() + ", payment.getMarketItemId(): " + payment.getMarketItemId() + ", purchaseLog insertOrUpdate, status: PURCHASED");
			// The purchase is stored as PURCHASED before verification, so if the flow stops here,
			// checkIncompletedPurchaseLogs resumes it later. args must hold at least two Strings;
			// both are saved in the log, and the same args go on to verifySignature.
			PurchaseLogDaoHelperFactory.createInstance().insertOrUpdate(new PurchaseLog(payload.getPaymentSeq(), payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession(), (String)args[0], (String)args[1], PurchaseStatus.PURCHASED, payload.getRequestTime()));
			long appId = InAppConfigurationManager.getInstance().getAppId();
			String userId = InAppConfigurationManager.getInstance().getUserSession().getUserId();
			ActiveSearchUnconsumeDaoHelperFactory.createInstance().updateActive(appId, userId);
			verifySignature(payload, args);
		}

		@Override
		public void needsConsumePurchase(Payload payload, Object... args) {
			Logger.v("consume purchase start");
			consumePurchase(payload, args);
		}

		@Override
		public void needsVerificationReceipt(Payload payload, Object... args) {
			// The status moves from PURCHASED to CONSUMED before receipt verification, so a later
			// restart resumes at verifyReceipt rather than repeating signature verification.
			PurchaseLogDaoHelperFactory.createInstance().update(payload.getPaymentSeq(), PurchaseStatus.CONSUMED);
			inAppPurchase.sendLog(Log.INFO, payment, "needsVerificationReceipt::payload.getPaymentSeq(): " + payload.getPaymentSeq() + ", purchaseLog status update PURCHASED --> CONSUMED");
			verifyReceipt(payload, args);
		}

		@Override
		public void needsDeletePurchaseLog(String paymentSeq) {
			// Once the entry is deleted, checkIncompletedPurchaseLogs no longer finds this
			// payment, which ends its recovery path.
			PurchaseLogDaoHelperFactory.createInstance().delete(paymentSeq);
			inAppPurchase.sendLog(Log.INFO, payment, "paymentSeq: " + paymentSeq + ", purchaseLog delete");
		}
		
	};
}
