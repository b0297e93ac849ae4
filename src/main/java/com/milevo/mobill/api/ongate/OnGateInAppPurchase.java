/*
 * Runs the OnGate purchase flow as a chain of calls into the base class's statusCallback, with no
 * store screen. After initialization, inventory query and purchase launch each hand straight on to
 * the next step, and verification sends one server request built from the current payment and user
 * session. Receipt verification, consumption and the lifecycle hooks do nothing. Item details are
 * echoed back from the given JSON on the UI thread. Incomplete purchases are handled by sending
 * every locally logged PURCHASED entry for the current user in one request, then deleting the logs
 * of the entries sorted into the success list.
 */
package com.milevo.mobill.api.ongate;

import android.app.Activity;
import android.content.Intent;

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
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 온게이트 결제 요청을 처리하는 핸들러.
 *
 */
public class OnGateInAppPurchase extends AbstractInAppPurchase {
	private static final String TAG = "[OnGateInAppPurchase]";
	
	
	/**
	 * Source error code from the server that verifySignature turns into the cash-insufficient
	 * error type before it reports the failure.
	 */
	public static final int FAIL_INSUFFICIENT_SERVER_CODE = 3402;


	public OnGateInAppPurchase(AbstractInAppRequester requester) {
		super(requester);
	}


	@Override
	public void initializeInappHelper() {
		// When initialization is part of a purchase, the flow goes on through statusCallback.
		// Otherwise a standalone caller, if one is set, gets an immediate success result and
		// nothing more happens.
		if (purchaseInInitialize) {
			statusCallback.onInitializeInappHelper();
		} else if(apiCallback != null) {
			apiCallback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), null);
		}
	}

	
	@Override
	public void queryInventory() {
		// There is no inventory to check, so this moves straight to launching the purchase, with a
		// payload built from the current payment's sequence and the configured user session.
		statusCallback.needsLaunchPurchaseFlow(new Payload(payment.getPaymentSeq(),
				InAppConfigurationManager.getInstance().getUserSession()));
	}

	
	@Override
	public void launchPurchaseFlow(Payload payload) {
		// No purchase screen is shown; the payload goes directly to signature verification with
		// null receipt and signature arguments.
		statusCallback.needsVerificationSignature(payload, null, null);
	}
	

	@Override
	public void verifySignature(final Payload payload, Object... objects) {
		// Putting a null value into a JSONObject removes that key, so receipt and signature end up
		// absent from the request rather than sent as null.
		JSONObject params = new JSONObject();
		
		try {
			params.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
			params.put("paymentSeq", payload.getPaymentSeq());
			params.put("userKey", payload.getUserSession().getUserId());
			params.put("userChannel", payload.getUserSession().getUserChannel());
			params.put("receipt", null);
			params.put("signature", null);
			params.put("currency", payment.getCurrency());
			params.put("price", payment.getPrice());
		} catch (JSONException e) {
			// The checked JSONException is rethrown as an unchecked InAppRuntimeException, so the
			// caller gets no callback in this case.
			throw new InAppRuntimeException(e.getMessage());
		}
		
		requester.requestVerification(params, new InAppCallback() {
			@Override
			public void onCallback(INEResult result, Object gsonResultObj) {
				handleResult(result, (JsonElement) gsonResultObj);
			}
			
			public void handleResult(INEResult result, JsonElement gsonResult) {
				// purchase log is kept only for result code 2110
				if(result.getResultCode() != 2110) {
					// Every other code, success or failure, asks for this payment's local purchase
					// log to be removed; only a 2110 result leaves the log in place.
					statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
				}
				
				if(!result.isSuccess()) {
					INEResult innerResult = result;
					
					// check insufficient cash
					if(result.getSourceErrorCode() == FAIL_INSUFFICIENT_SERVER_CODE) {
						// For example, a failure with source error code 3402 reaches the callback
						// with the cash-insufficient error code and message instead of the
						// server's own result.
						innerResult = new InAppResult(false, 
								InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.getErrorCode(), 
								InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.getMessage());
					} // if insufficient
					
					callback.onCallback(innerResult, gsonResult);
				} else {
					// If the response cannot be parsed, the error is only logged and the callback
					// still gets the success result, with null as its data.
					JSONObject object = null;
					
					try {
						object = new JSONObject(gsonResult.toString());
					} catch (JSONException e) {
						Logger.e(e);
					} // exception
					
					callback.onCallback(result, object);
				} // else success verify receipt
			}
		});
	}
	

	@Override
	public void verifyReceipt(Payload payload, Object... objects) {
		// Do nothing
	}


	@Override
	public void consumePurchase(Payload payload, Object... objects) {
		// Do nothing
	}


	@Override
	public void queryItemDetails(final Activity activity,
			final JSONArray items, final INECallback callback) {
		// The work and the callback both run on the activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONArray resultItemDetails = new JSONArray();
				
				for(int iter = 0; iter < items.length(); iter++) {
					JSONObject element = items.optJSONObject(iter);
					// optLong and optString return 0 and an empty string for missing keys, so an
					// item without a price comes back with price 0 rather than failing.
					Long itemSeq = element.optLong("itemSeq");
					String itemName = element.optString("itemName");
					String marketItemId = element.optString("marketItemId");
					Long price = element.optLong("price");
					String currency = element.optString("currency");
					
					JSONObject resultElement = new JSONObject();
					try {
						resultElement.put("itemSeq", itemSeq);
						resultElement.put("itemName", itemName);
						resultElement.put("marketItemId", marketItemId);
						resultElement.put("price", price);
						resultElement.put("currency", currency);
					} catch (JSONException e) {
						throw new InAppRuntimeException(e.getMessage());
					}
					
					resultItemDetails.put(resultElement);
				} // for items
				
				callback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), resultItemDetails);
			}
		});		
	}

	
	@Override
	public void processesIncompletePurchases(final Activity activity, final INECallback callback, JsonElement gsonResult) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the local PURCHASED logs for the current user; with no logs, an empty
					// array is still sent to the server.
					final JSONArray params = getNeedsVerifyList();
					
					// All pending payments are verified in a single request rather than one
					// request per payment.
					requester.requestMultipleVerification(params, new InAppCallback() {
						@Override
						public void onCallback(INEResult result, Object gsonResultObj) {
							handleResult(result, (JsonElement) gsonResultObj);
						}
						
						public void handleResult(INEResult result, JsonElement gsonResult) {
							if(!result.isSuccess()) {
								callback.onCallback(result, gsonResult);
							} else {
								try {
									// The response must be a JSON array here; a parse failure is
									// thrown as InAppRuntimeException from inside the callback
									// instead of being reported to it.
									JSONArray contentsArray = new JSONArray(gsonResult.toString());
									JSONObject contentsObject = classifyList(contentsArray);
									// classifyList stores plain Java List objects inside the
									// JSONObject, so they are read back with get and cast rather
									// than as JSONArray.
									List<JSONObject> successList = (List<JSONObject>)contentsObject.get("successList");
									List<JSONObject> failList = (List<JSONObject>)contentsObject.get("failList");
									
									JSONObject jsonObject = new JSONObject();

									// Only success-list entries lose their local log; fail-list
									// entries keep it, so they are sent again on the next call.
									deletePurchaseLog(successList);
									
									// jsonObject is handed over together with both lists before it
									// is delivered as the success data.
									setResultForProcessesIncompletePurchases(jsonObject, successList, failList);
									
									callback.onCallback(new InAppResult(true, InAppResult.SUCCESS_CODE, "success"), jsonObject);
								} catch (JSONException e) {
							        throw new InAppRuntimeException(e.getMessage());
								}
							} // if else success
						}
					});					
				} catch (JSONException e) {
					throw new InAppRuntimeException(e.getMessage());
				}
			}
		});		
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Do nothing
	}


	@Override
	public void onDestroy() {
		// Do nothing
	}


	@Override
	public void onResume() {
		// Do nothing
	}

	
	@Override
	public void onRestart() {
		// Do nothing
	}

	
	/**
	 * Builds one verification entry per PURCHASED log, each stamped with the current session's
	 * user. Receipt, currency and price are put as null, which leaves those keys out of each
	 * entry.
	 */
	private JSONArray getNeedsVerifyList() throws JSONException {
		JSONArray resultArray = new JSONArray();
		PurchaseLogDaoHelper logDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
		UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
		List<PurchaseLog> purchaseLogList = logDaoHelper.getListBy(PurchaseStatus.PURCHASED, userSession);
		
		for(PurchaseLog log : purchaseLogList) {
			JSONObject content = new JSONObject();
			content.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
	        content.put("paymentSeq", log.getPaymentSeq());
	        content.put("userChannel", userSession.getUserChannel());
	        content.put("userKey", userSession.getUserId());
	        content.put("receipt", null);
	        content.put("currency", null);
	        content.put("price", null);
	        resultArray.put(content);			
		} // for purchaseLogList
		
		return resultArray;
	}
	
	
	/**
	 * Copies each server result into a new entry with null currency and price, which drops those
	 * keys, and sorts it by its code. A missing paymentSeq makes getString throw JSONException.
	 */
	private JSONObject classifyList(JSONArray contentsListJson) throws JSONException {
		List<JSONObject> successList = new ArrayList<JSONObject>();
		List<JSONObject> failList = new ArrayList<JSONObject>();
		
		for (int iter = 0; iter < contentsListJson.length(); iter++) {
			JSONObject contentObject = (JSONObject)contentsListJson.get(iter);
			String code = contentObject.optString("code");
			String paymentSeq = contentObject.getString("paymentSeq");
			
			JSONObject content = new JSONObject();
			content.put("paymentSeq", paymentSeq);
			content.put("purchaseToken", contentObject.opt("purchaseToken"));
			content.put("itemSeq", contentObject.opt("itemSeq"));
			content.put("marketItemId", contentObject.opt("marketItemId"));
			content.put("currency", null);
			content.put("price", null);
			
            // Code "2110" goes to failList; any other code goes to successList, including the
            // empty string optString gives when code is missing. For example, codes "0000" and
            // "2110" give one entry in each list.
            if(!code.equals("2110")) {
            	successList.add(content);
            } else {
            	failList.add(content);
            }
		} // for contentsListJson
		
		JSONObject targetDataJson = new JSONObject();
		targetDataJson.put("successList", successList);
		targetDataJson.put("failList", failList);
		
		return targetDataJson;
	}


}
