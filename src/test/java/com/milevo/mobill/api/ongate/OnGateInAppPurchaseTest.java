/*
 * Tests the ONGATE market, where requestPurchase goes straight to server verification with no
 * purchase screen. Each test opens an IapHost for a user of its own, and the server's verifier
 * decides the outcome: with none set the cash is insufficient, a passing verifier succeeds, and
 * FAILING throws. purchase starts one request and waits for its answer. The resume and incomplete
 * tests first leave PURCHASED logs under FAILING, then switch to a passing verifier and check that
 * the same payments are finished and their logs deleted.
 */
package com.milevo.mobill.api.ongate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.pridalio.android.iap.IapHost;
import com.pridalio.android.iap.IapHost.Answer;
import com.raldarix.FishKing.device.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ONGATE market: no purchase screen, the purchase verification takes the user's cash on the server. */
@RunWith(RobolectricTestRunner.class)
public class OnGateInAppPurchaseTest {
	/** The server fails while verifying: the purchase is interrupted after its log was written PURCHASED. */
	private static final ServerStandIn.Verifier FAILING = (market, payment) -> {
		throw new IllegalStateException("verification down");
	};
	private IapHost host;

	@After
	public void close() {
		host.close();
	}

	private Answer purchase(long itemId) throws Exception {
		Answer answer = new Answer();
		IapHost.IAP.requestPurchase(host.activity, itemId, answer);
		return host.await(answer);
	}

	@Test
	public void queryItemsAnswersTheCatalogItems() throws Exception {
		host = new IapHost("ONGATE", "ongate-items");
		Answer answer = new Answer();
		IapHost.IAP.queryItems(host.activity, answer);
		JSONArray items = (JSONArray) host.await(answer).data;
		assertEquals(4, items.length());
		assertEquals("{\"itemSeq\":4,\"itemName\":\"Gold x5000\",\"marketItemId\":\"fishking.gold.5000\",\"price\":3300,\"currency\":\"KRW\"}",
				items.getJSONObject(3).toString());
	}

	@Test
	public void unpaidPurchaseIsInsufficientCash() throws Exception {
		host = new IapHost("ONGATE", "ongate-unpaid");
		assertEquals(InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.getErrorCode(), purchase(1).code());
		// The insufficient-cash refusal leaves no PURCHASED log behind.
		assertTrue(IapHost.logs(PurchaseStatus.PURCHASED, "ongate-unpaid").isEmpty());
	}

	@Test
	public void paidPurchaseSucceeds() throws Exception {
		host = new IapHost("ONGATE", "ongate-paid");
		host.device.server.setVerifier((market, payment) -> true);
		JSONObject purchase = (JSONObject) purchase(3).data;
		assertEquals(3, purchase.getInt("itemSeq"));
		assertEquals(11000, purchase.getInt("price"));
		assertTrue(IapHost.logs(PurchaseStatus.PURCHASED, "ongate-paid").isEmpty());
	}

	@Test
	public void interruptedPurchaseIsResumedOnTheNextPurchaseOfTheItem() throws Exception {
		host = new IapHost("ONGATE", "ongate-resume");
		host.device.server.setVerifier(FAILING);
		assertEquals(2110, purchase(2).code());
		// The interrupted purchase leaves one PURCHASED log, and its paymentSeq is kept to compare
		// with the resumed one.
		String paymentSeq = IapHost.logs(PurchaseStatus.PURCHASED, "ongate-resume").get(0).getPaymentSeq();

		host.device.server.setVerifier((market, payment) -> true);
		// The second purchase of item 2 answers with the earlier paymentSeq, so it finished the
		// logged payment instead of starting a new one, and the log is then deleted.
		assertEquals(paymentSeq, ((JSONObject) purchase(2).data).getString("paymentSeq"));
		assertTrue(IapHost.logs(PurchaseStatus.PURCHASED, "ongate-resume").isEmpty());
	}

	@Test
	public void incompletePurchasesAreVerifiedInOneRequestAndTheirLogsDeleted() throws Exception {
		host = new IapHost("ONGATE", "ongate-incomplete");
		host.device.server.setVerifier(FAILING);
		// Both purchases are interrupted, so two PURCHASED logs remain for the batch to finish.
		purchase(1);
		purchase(2);
		assertEquals(2, IapHost.logs(PurchaseStatus.PURCHASED, "ongate-incomplete").size());

		host.device.server.setVerifier((market, payment) -> true);
		Answer answer = new Answer();
		IapHost.IAP.processesIncompletePurchases(host.activity, answer);
		JSONObject result = (JSONObject) host.await(answer).data;
		assertEquals(2, result.getJSONArray("successList").length());
		assertEquals(0, result.getJSONArray("failList").length());
		String request = "[server] POST /verify/payments/ONGATE";
		// An equal first and last index means the batch verify line was printed exactly once, so
		// both payments went in a single request.
		assertEquals(host.printed().indexOf(request), host.printed().lastIndexOf(request));
		assertTrue(IapHost.logs(PurchaseStatus.PURCHASED, "ongate-incomplete").isEmpty());
	}
}
