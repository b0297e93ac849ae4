/*
 * Completes purchases with no market involved: the payment step is a confirmation dialog, the
 * signature and receipt are the literal string "receipt", and only verifyReceipt contacts the
 * server. Each step reports to the inherited statusCallback rather than calling the next step
 * itself: queryInventory asks for the purchase flow, the dialog's OK asks for signature
 * verification, verifySignature asks for consumption, and consumePurchase asks for receipt
 * verification. The two inner callbacks turn an encoded payload string back into a Payload and
 * attach the inherited payment as JSON. verifyReceipt posts the data through the requester and
 * reports to the inherited callback.
 */
package com.milevo.mobill.api.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocalInAppPurchase extends AbstractInAppPurchase {
	/**
	 * Every local purchase is recorded at this fixed USD price, whatever price the item has.
	 */
	private static final Float USD_PRICE = 0.99f;

	/**
	 * Called from the dialog's OK button; it overwrites currency and price on the shared payment
	 * before serializing it, so the verification step receives USD and 0.99.
	 */
	private PaymentCallback paymentCallback = new PaymentCallback() {
		@Override
		public void onPayment(String encodedPayloadValue, String signature) {
			Logger.d("LocalPurchasedFinishedListener.onCallback");

			payment.setCurrency("USD");
			payment.setPrice(USD_PRICE);

			Payload payload = getPayloadByEncodedValue(encodedPayloadValue);
			statusCallback.needsVerificationSignature(payload, signature, payment.toString());
		}
	};

	/**
	 * Called from consumePurchase with the same encoded payload; the payment passed on is whatever
	 * the shared payment holds at that moment, which after onPayment includes USD and 0.99.
	 */
	private ReceiptCallback receiptCallback = new ReceiptCallback() {
		@Override
		public void onReceipt(String encodedPayloadValue, String receipt) {
			Payload payload = getPayloadByEncodedValue(encodedPayloadValue);
			statusCallback.needsVerificationReceipt(payload, receipt, payment.toString());
		}
	};

	public LocalInAppPurchase(AbstractInAppRequester requester) {
		super(requester);
	}

	@Override
	public void initializeInappHelper() {
		Logger.d("LocalInAppPurchase.initializeInappHelper()");

		// The purchase flow goes on to the purchase steps; the query paths go on through apiCallback.
		if (purchaseInInitialize) {
			statusCallback.onInitializeInappHelper();
		} else {
			apiCallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), null);
		}
	}

	@Override
	public void queryInventory() {
		Logger.d("LocalInAppPurchase.queryInventory()");

		// Nothing is queried: a fresh Payload is built from the current payment sequence and the
		// configured user session, so its requestTime is now, and control goes straight to
		// launching the purchase.
		Payload payload = new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance()
				.getUserSession());

		statusCallback.needsLaunchPurchaseFlow(payload);
	}

	@Override
	public void launchPurchaseFlow(Payload payload) {
		Logger.d("LocalInAppPurchase.launchPurchaseFlow()");

		// The payload is encoded to a string here and decoded again in paymentCallback, so the
		// decoded copy, not this object, reaches the next step.
		showPurchaseDialog(getEncodedPayloadString(payload), paymentCallback);
	}

	@Override
	public void onRestart() {
	}

	/**
	 * There is no market to ask, so the server's items are echoed as OnGateInAppPurchase does: itemSeq, itemName,
	 * marketItemId, price and currency, with success.
	 */
	@Override
	public void queryItemDetails(Activity activity, final JSONArray productIdList, final INECallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONArray itemDetails = new JSONArray();
				try {
					// Missing keys fall back to 0 from optLong or an empty string from optString;
					// price goes through optLong, so a price of 1.5 is returned as 1. An element
					// that is not an object makes getJSONObject throw, and that is rethrown on the
					// UI thread.
					for (int i = 0; i < productIdList.length(); i++) {
						JSONObject item = productIdList.getJSONObject(i);
						itemDetails.put(new JSONObject().put("itemSeq", item.optLong("itemSeq")).put("itemName", item.optString("itemName"))
								.put("marketItemId", item.optString("marketItemId")).put("price", item.optLong("price"))
								.put("currency", item.optString("currency")));
					}
				} catch (JSONException e) {
					throw new InAppRuntimeException(e.getMessage());
				}
				// The callback runs on the UI thread, after the whole list has been built.
				callback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), itemDetails);
			}
		});
	}

	@Override
	public void consumePurchase(Payload payload, Object... options) {
		Logger.d("LocalInAppPurchase.consumePurchase()");

		// No server call is made to consume; the fixed receipt goes straight back through
		// receiptCallback.
		deliverReceipt(getEncodedPayloadString(payload), receiptCallback);
	}

	private void showPurchaseDialog(final String encodedPayloadValue, final PaymentCallback listener) {
		activity.runOnUiThread(new Runnable() {	

			@Override
			public void run() {
				try {
					// This runs on the UI thread, so the dialog appears one second after the
					// purchase flow starts.
					Thread.sleep(1000);

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					builder.setTitle(R.string.com_pridalio_iap_title_dialog_purchase);
					builder.setMessage(R.string.com_pridalio_iap_notify_purchase_complete);
					// With back and outside touches disabled, OK is the dialog's only button, and
					// OK leads to onPayment.
					builder.setCancelable(false);

					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.d("OK Clicked.");

							// The literal "receipt" is passed as the signature.
							listener.onPayment(encodedPayloadValue, "receipt");
						}
					});

					AlertDialog optionalDialog = builder.create();

					optionalDialog.show();

				} catch (InterruptedException e) {
					Logger.e(e);
				}
			}
		});
	}

	private void deliverReceipt(String encodedPayloadValue, ReceiptCallback callback) {
		// Synchronous: the receipt callback runs before consumePurchase returns.
		callback.onReceipt(encodedPayloadValue, "receipt");
	}

	@Override
	public void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement options) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("LocalInAppPurchase.onActivityResult()");
	}

	@Override
	public void onDestroy() {
		Logger.d("LocalInAppPurchase.onDestroy()");
	}

	@Override
	public void onResume() {
		Logger.d("LocalInAppPurchase.onResume()");
	}

	@Override
	public void verifySignature(Payload payload, Object... options) {
		// Exactly two options are required; with any other count the purchase fails through the
		// inherited callback with INAPP_PURCHASE_ERROR and consumption is not requested. The
		// values of the options are not examined.
		if (options.length != 2) {
			InAppResult result = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Receipt or Payment Info is invalid.");
			callback.onCallback(result, null);
			return;
		}

		statusCallback.needsConsumePurchase(payload);
	}

	@Override
	public void verifyReceipt(final Payload payload, Object... options) {
		// options[0] must be the receipt string and options[1] the payment as JSON, the two
		// strings receiptCallback hands on; a wrong count fails as in verifySignature.
		if (options.length != 2) {
			InAppResult result = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
					"Receipt or Payment Info is invalid.");
			callback.onCallback(result, null);
			return;
		}

		String receipt = (String) options[0];
		// The local variable hides the shared payment field, so price and currency are read from
		// the JSON string.
		Payment payment = new Gson().fromJson((String) options[1], Payment.class);

		Logger.v("Consumption is SUCCESS! receipt = %s, Payload = %s, Payment = %s", receipt, payload, payment);

		// Request body for verification; userKey is the session's user id. Price is a float
		// widened to double by put, so 0.99f goes out as about 0.9900000095.
		final JSONObject params = new JSONObject();
		try {
			params.put("paymentSeq", payload.getPaymentSeq());
			params.put("userKey", payload.getUserSession().getUserId());
			params.put("userChannel", payload.getUserSession().getUserChannel());
			params.put("receipt", receipt);
			params.put("currency", payment.getCurrency());
			params.put("price", payment.getPrice());
		} catch (JSONException e) {
			throw new InAppRuntimeException(e.getMessage());
		}

		// The request starts from the UI thread, and its response comes back through the listener
		// below.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				requester.requestVerification(params, new InAppCallback<JsonElement>() {

					@Override
					public void onCallback(INEResult result, JsonElement data) {
						onVerificationResult(result, data);
					}

					public void onVerificationResult(INEResult result, JsonElement data) {
						// A failed verification goes to the caller unchanged, and
						// needsDeletePurchaseLog is not called.
						if (!result.isSuccess()) {
							callback.onCallback(result, data);
							return;
						}

						JSONObject jsonData = null;
						try {
							// If the response is not a JSON object, the error is logged and null
							// goes to the caller as data, while the result still reports success
							// and deletion of the purchase log is still requested.
							jsonData = new JSONObject(data.toString());
						} catch (JSONException e) {
							Logger.e(e);
						}

						// Deletion of the log is requested before the caller hears of success.
						statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
						callback.onCallback(result, jsonData);
					}
				});
			}
		});
	}

	interface ReceiptCallback {
		public void onReceipt(String encodedPayloadValue, String receipt);
	}

	interface PaymentCallback {
		public void onPayment(String encodedPayloadValue, String signature);
	}
}
