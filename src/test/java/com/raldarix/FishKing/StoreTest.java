package com.raldarix.FishKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milevo.mobill.api.google.PayingScreen;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store calls on the app's market (GG) after the init: item list, purchase, incomplete purchases. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void itemListPurchaseAndIncompletePurchases() throws Exception {
		NativeSide game = new NativeSide();
		game.call("requestPermissions", "{\"type\":80}", "grant");
		game.messages();

		game.call("requestItemList", "{}");
		List<String> sent = game.messages();
		assertEquals(5, sent.size());
		assertEquals("setInappData {\"itemSeq\":\"1\",\"currency\":\"KRW\",\"price\":\"1100.0\",\"marketItemId\":\"fishking.gem.100\"}", sent.get(0));
		// The item list is closed by setInappDataFinish as the fifth message.
		assertEquals("setInappDataFinish {\"data\":\"\"}", sent.get(4));

		// unpaid: the person backs out of the purchase screen
		game.call("requestInAppPurchase", "{\"item\":\"2\"}");
		game.call("requestIncompletePurchase", "{}");
		game.call("requestInAppPurchase", "{}");
		// The three calls together send a single message, the purchase failure.
		assertEquals(Collections.singletonList("requestPurchaseItemFail null"), game.messages());

		game.device.billing.setScreen(new PayingScreen());
		// A verifier that accepts every payment lets the purchase go through all its steps.
		game.device.server.setVerifier((market, payment) -> true);
		game.call("requestInAppPurchase", "{\"item\":\"2\"}");
		sent = game.messages();
		assertEquals(1, sent.size());
		// paymentSeq can be any run of digits, so it is matched by a pattern rather than compared
		// exactly.
		assertTrue(sent.get(0), sent.get(0).matches("requestPurchaseItem \\{\"paymentSeq\":\"\\d+\",\"purchaseToken\":\"token-fishking.gem.550-1\","
				+ "\"itemSeq\":\"2\",\"currency\":\"KRW\",\"price\":\"5500\"}"));

		// paid, but its consumption never confirmed to the server: it stays pending
		game.device.server.setVerifier((market, payment) -> "PURCHASE".equals(payment.optString("verifyType")));
		game.call("requestInAppPurchase", "{\"item\":\"3\"}");
		// Discards the purchase reply so that only the incomplete-purchase listing is checked.
		game.messages();
		game.call("requestIncompletePurchase", "{}");
		sent = game.messages();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).startsWith("requestIncompletePurchaseItems {\"paymentSeq\":"));
		assertTrue(sent.get(0), sent.get(0).endsWith("\"itemSeq\":\"3\",\"currency\":\"KRW\",\"price\":\"11000\"}"));
	}
}
