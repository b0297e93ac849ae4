/*
 * Checks the two queries that the IapHost facade offers on every market: the console's item list
 * and the user's unconsumed payments. Each test builds its own IapHost for a market and a user,
 * starts the call with an Answer, and lets host.await settle the app until the callback has fired.
 * The second test also drives the server directly over HTTP through post, so that a payment exists
 * which the app never consumed. The last test calls InAppResponseListener directly, with no host.
 */
package com.milevo.mobill.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milevo.common.INEResult;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.pridalio.android.iap.IapHost;
import com.pridalio.android.iap.IapHost.Answer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queries every market shares: the console's item list and the user's unconsumed payments. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseQueriesTest {
	private IapHost host;

	/**
	 * The null check is needed because successWithANullResultStillAnswers never builds a host, and
	 * JUnit gives each test a new instance, so the field stays null there.
	 */
	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void queryTCConsoleItemsAsksForAllItems() throws Exception {
		host = new IapHost("TEST", "console-items");
		Answer answer = new Answer();
		IapHost.IAP.queryTCConsoleItems(host.activity, answer);
		assertEquals(4, ((JSONArray) host.await(answer).data).length());
		// The host prints each request it serves, so this line shows that the query asked for all
		// items of app 1001.
		assertTrue(host.printed().contains("GET /item/list/1001 {\"isAllItem\":\"true\"}"));
	}

	@Test
	public void queryPurchasesAnswersUnconsumedPaymentsAndMarksAnEmptyAnswer() throws Exception {
		host = new IapHost("ONGATE", "unconsumed");
		Answer empty = new Answer();
		IapHost.IAP.queryPurchases(host.activity, empty);
		// With no payment yet, the answer is an empty array, and the isNonActive flag for app 1001
		// and this user records that the search came back empty.
		assertEquals(0, ((JSONArray) host.await(empty).data).length());
		assertTrue(ActiveSearchUnconsumeDaoHelperFactory.createInstance().isNonActive(1001, "unconsumed"));

		// The user pays on a market with a consume step of its own (GG) and the app stops before consuming.
		host.device.server.setVerifier((market, payment) -> true);
		// The paymentSeq in the reserve reply's result is the one that verify uses and that the
		// later query must return.
		String paymentSeq = post("/reserve/GG", new JSONObject().put("appSeq", 1001).put("itemSeq", 4).put("userKey", "unconsumed"))
				.getString("paymentSeq");
		post("/verify/GG", new JSONObject().put("verifyType", "PURCHASE").put("paymentSeq", paymentSeq).put("userKey", "unconsumed"));
		Answer answer = new Answer();
		// This query runs after the flag was set off and still finds the verified but unconsumed
		// GG payment.
		IapHost.IAP.queryPurchases(host.activity, answer);
		JSONArray purchases = (JSONArray) host.await(answer).data;
		assertEquals(1, purchases.length());
		assertEquals(paymentSeq, purchases.getJSONObject(0).getString("paymentSeq"));
	}

	@Test
	public void successWithANullResultStillAnswers() throws Exception {
		INEResult[] answered = new INEResult[1];
		// The result goes into a one-slot array because a lambda may only write to effectively
		// final locals. Code 0 with a null result must still reach the callback as a success.
		new InAppResponseListener((result, data) -> answered[0] = result).onComplete(new JSONObject("{\"code\":0,\"result\":null}"));
		assertTrue(answered[0].isSuccess());
	}

	/**
	 * Sends the body to the given path on the test server and returns the result object of the
	 * JSON reply. Setting doOutput is what turns HttpURLConnection's request into a POST.
	 */
	private static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://local-billing.example" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
	}
}
