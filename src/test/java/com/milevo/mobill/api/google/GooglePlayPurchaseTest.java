/*
 * Runs the GG market's purchase flows against the device's Play billing and the test server: the
 * item query, a cancel, a paid purchase, resuming an owned purchase, and finishing incomplete
 * purchases. start builds a fresh IapHost for user alice and destroys the process-wide GG handler,
 * so no helper from an earlier test stays bound; stop closes the host. Each flow starts a facade
 * call with a fresh Answer through await, which settles the app until the callback has fired.
 * paying records how often the purchase screen opened and the last token it issued, and tests
 * install it with setScreen when a purchase should be paid.
 */
package com.milevo.mobill.api.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.IapHost;
import com.pridalio.android.iap.IapHost.Answer;
import com.raldarix.FishKing.device.Device;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GG market: GoogleInAppPurchase through IabHelper against the Google Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
	/**
	 * This is the same facade object that IapHost.IAP holds, so calling registerUserId on it
	 * switches the user for all later calls.
	 */
	private static final InAppPurchase IAP = InAppPurchases.InAppPurchase;
	private static final String APP = "com.raldarix.FishKing";
	private IapHost host;
	private Device device;
	private Activity activity;
	private final PayingScreen paying = new PayingScreen();

	@Before
	public void start() throws Exception {
		host = new IapHost("GG", "alice");
		device = host.device;
		activity = host.activity;
		// The GG handler is one for the process: drop a helper an earlier test bound to its own billing stand-in.
		GoogleInAppHandlerFactory.getInstance().createInstance().onDestroy();
	}

	@After
	public void stop() {
		host.close();
	}

	@Test
	public void queryItemsGivesTheServersItemsAtTheStoresPrices() throws Exception {
		// With the gold item deactivated in the store, three items come back. The gem item at
		// index 1 keeps the server's itemSeq and market id and carries the store's price, currency
		// and localized text.
		device.billing.deactivate(APP, "fishking.gold.5000");
		JSONArray items = (JSONArray) await(answer -> IAP.queryItems(activity, answer)).data;
		assertEquals(3, items.length());
		JSONObject gems = items.getJSONObject(1);
		assertEquals(2, gems.getLong("itemSeq"));
		assertEquals("fishking.gem.550", gems.getString("marketItemId"));
		assertEquals(5500.0, gems.getDouble("price"), 0);
		assertEquals("KRW", gems.getString("currency"));
		assertEquals("₩5,500", gems.getString("localizedPrice"));
	}

	@Test
	public void purchaseBackedOutOfOnTheScreenIsUserCancel() throws Exception {
		// No paying screen is installed, so the purchase ends as USER_CANCEL.
		assertEquals(InAppExceptionType.USER_CANCEL.getErrorCode(), purchase(1).code());
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
		device.billing.setScreen(paying);
		device.server.setVerifier((market, payment) -> true);
		Answer answer = purchase(2);
		JSONObject bought = (JSONObject) answer.data;
		assertTrue(bought.getString("paymentSeq").length() > 0);
		assertEquals(paying.token, bought.getString("purchaseToken"));
		assertEquals(2, bought.getInt("itemSeq"));
		assertEquals("KRW", bought.getString("currency"));
		assertEquals(5500, bought.getInt("price"));
		// The sum is zero only when neither a PURCHASED nor a CONSUMED log is left for the user.
		// Together with the store no longer owning the gem, this shows the purchase was verified,
		// consumed and its log removed.
		assertTrue(logs(PurchaseStatus.PURCHASED) + logs(PurchaseStatus.CONSUMED) == 0);
		assertFalse(device.billing.owns(APP, "fishking.gem.550"));
	}

	@Test
	public void ownedItemResumesAtSignatureVerificationUnlessAnotherUserOwnsIt() throws Exception {
		device.billing.setScreen(paying);
		// bob pays in the store but the server has not seen the money, then the app's data is cleared:
		// the purchase is left only in the store, owned and unconsumed
		IAP.registerUserId("bob");
		// No verifier is set, so verification fails after the store has taken bob's payment.
		// Deleting mobill.db then drops the local log of that purchase.
		assertEquals(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), purchase(3).code());
		device.app.deleteDatabase("mobill.db");

		IAP.registerUserId("alice");
		// alice meets the item that bob's store purchase still owns, and is refused with the
		// other-account error.
		assertEquals(InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getErrorCode(), purchase(3).code());

		IAP.registerUserId("bob");
		device.server.setVerifier((market, payment) -> true);
		// Back as bob with a passing verifier, the purchase picks up the owned store purchase.
		// opened stays at 1, so the screen is not shown again, and the store no longer owns the
		// item afterwards.
		JSONObject resumed = (JSONObject) purchase(3).data;
		assertEquals(3, resumed.getInt("itemSeq"));
		assertEquals(1, paying.opened);
		assertFalse(device.billing.owns(APP, "fishking.gem.1200"));
	}

	@Test
	public void incompletePurchasesAreVerifiedTogetherAndConsumed() throws Exception {
		device.billing.setScreen(paying);
		// item 1: paid in the store, not verified: owned and logged PURCHASED
		assertEquals(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), purchase(1).code());
		// item 3: verified and consumed, its receipt is not: logged CONSUMED
		device.server.setVerifier((market, payment) -> "PURCHASE".equals(payment.optString("verifyType")));
		// This verifier accepts only requests whose verifyType is PURCHASE, so item 3 passes its
		// purchase check and is consumed, then fails at the next verification.
		assertEquals(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), purchase(3).code());

		// Item 1 succeeds once its verification passes and it is consumed. Item 3 fails again
		// under the same verifier, and no PURCHASED log remains.
		JSONObject result = (JSONObject) await(answer -> IAP.processesIncompletePurchases(activity, answer)).data;
		assertEquals(1, result.getJSONArray("successList").length());
		assertEquals(1, result.getJSONArray("successList").getJSONObject(0).getInt("itemSeq"));
		assertEquals(1, result.getJSONArray("failList").length());
		assertEquals(3, result.getJSONArray("failList").getJSONObject(0).getInt("itemSeq"));
		assertFalse(device.billing.owns(APP, "fishking.gem.100"));
		assertEquals(0, logs(PurchaseStatus.PURCHASED));
	}

	/**
	 * Requests one purchase of the given item seq and returns its settled answer.
	 */
	private Answer purchase(long itemSeq) throws Exception {
		return await(answer -> IAP.requestPurchase(activity, itemSeq, answer));
	}

	private Answer await(Consumer<Answer> call) throws Exception {
		Answer answer = new Answer();
		call.accept(answer);
		return host.await(answer);
	}

	/**
	 * Counts the logs with this status for the user that the configuration manager holds now,
	 * which follows the last registerUserId.
	 */
	private static int logs(PurchaseStatus status) {
		return IapHost.logs(status, InAppConfigurationManager.getInstance().getUserSession().getUserId()).size();
	}
}
