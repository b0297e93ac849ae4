/*
 * Tests the TEST market, where pressOk clicks the purchase dialog's OK button and the answer
 * arrives once the host settles. Each test builds an IapHost for a user of its own, so the logs it
 * checks belong to that test alone; close stops the host's server. Without a verifier the purchase
 * fails and a CONSUMED log stays. With a verifier that passes, the purchase data comes back and
 * the log is gone.
 */
package com.milevo.mobill.api.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.pridalio.android.iap.IapHost;
import com.pridalio.android.iap.IapHost.Answer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TEST market: a confirmation dialog stands in for the store, only the receipt verification reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class LocalInAppPurchaseTest {
	private IapHost host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void queryItemsAnswersTheCatalogItems() throws Exception {
		host = new IapHost("TEST", "local-items");
		Answer answer = new Answer();
		IapHost.IAP.queryItems(host.activity, answer);
		JSONArray items = (JSONArray) host.await(answer).data;
		assertEquals(4, items.length());
		// The first catalog item, compared as the exact JSON text of its fields in order.
		assertEquals("{\"itemSeq\":1,\"itemName\":\"Gem x100\",\"marketItemId\":\"fishking.gem.100\",\"price\":1100,\"currency\":\"KRW\"}",
				items.getJSONObject(0).toString());
	}

	@Test
	public void unpaidPurchaseFailsAndKeepsItsLog() throws Exception {
		host = new IapHost("TEST", "local-unpaid");
		Answer answer = new Answer();
		IapHost.IAP.requestPurchase(host.activity, 1, answer);
		// The dialog must be confirmed before awaiting. Otherwise the callback never fires and
		// await's assertion fails after ten settles.
		host.pressOk();
		host.await(answer);
		// No verifier is set, so the failure carries the message "not paid", and the purchase's
		// CONSUMED log is not removed.
		assertEquals(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), answer.code());
		assertEquals("not paid", answer.error.getMessage());
		assertEquals(1, IapHost.logs(PurchaseStatus.CONSUMED, "local-unpaid").size());
	}

	@Test
	public void paidPurchaseIsVerifiedAndItsLogDeleted() throws Exception {
		host = new IapHost("TEST", "local-paid");
		host.device.server.setVerifier((market, payment) -> true);
		Answer answer = new Answer();
		IapHost.IAP.requestPurchase(host.activity, 2, answer);
		host.pressOk();
		JSONObject purchase = (JSONObject) host.await(answer).data;
		assertEquals(2, purchase.getInt("itemSeq"));
		assertTrue(purchase.has("purchaseToken"));
		assertTrue(IapHost.logs(PurchaseStatus.CONSUMED, "local-paid").isEmpty());
	}
}
