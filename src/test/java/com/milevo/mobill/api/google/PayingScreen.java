package com.milevo.mobill.api.google;

import android.content.Intent;

import com.raldarix.FishKing.device.PlayBillingStandIn;

import org.json.JSONObject;

/** The person pays on Google Play's purchase screen: the store owns the item and answers with the purchase. */
public final class PayingScreen implements PlayBillingStandIn.Screen {
	int opened;
	String token;

	@Override
	public Intent buy(PlayBillingStandIn store, String packageName, String sku, String developerPayload) throws Exception {
		opened++;
		token = "token-" + sku + "-" + opened;
		String data = new JSONObject().put("packageName", packageName).put("productId", sku).put("purchaseToken", token)
				.put("developerPayload", developerPayload).put("purchaseState", 0).toString();
		store.own(data, "signature-" + token);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "signature-" + token);
	}
}
