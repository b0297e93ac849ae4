/*
 * Checks the error code a caller gets when a purchase or query fails. Each test builds an IapHost
 * from a market name and a scenario name, starts one call with an Answer as its callback, waits
 * for that answer with await and compares the codes. The host is closed after every test.
 */
package com.milevo.mobill.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.IapHost;
import com.pridalio.android.iap.IapHost.Answer;
import com.raldarix.FishKing.device.ServerStandIn;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the caller gets when a purchase or query cannot go through. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseErrorsTest {
	private IapHost host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void unregisteredUserIsRefusedBeforeAnyReservation() throws Exception {
		host = new IapHost("TEST", "");
		Answer answer = new Answer();
		IapHost.IAP.requestPurchase(host.activity, 1, answer);
		// The printed log must hold no "/reserve/" request, so the refusal comes before any
		// reservation call.
		assertEquals(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), host.await(answer).code());
		assertFalse(host.printed().contains("/reserve/"));
	}

	@Test
	public void unreachableServerIsAnUnknownServerError() throws Exception {
		host = new IapHost("ONGATE", "errors-unreachable");
		// Binding port 0 gets a free port, and closing it at once leaves a port nothing listens
		// on, so proxied calls fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			ServerStandIn.useAsProxy(closed.getLocalPort());
		}
		Answer answer = new Answer();
		IapHost.IAP.queryItems(host.activity, answer);
		assertEquals(2110, host.await(answer).code());
	}

	@Test
	public void serverFailureCarriesTheServerCode() throws Exception {
		host = new IapHost("ONGATE", "errors-server");
		Answer answer = new Answer();
		NEIAP.requestPurchase(host.activity, NEIAP.createItem(99, "N/A", 0f), answer);
		host.await(answer);
		// The wrapped result code and the server's own code are both kept on the result.
		assertEquals(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(), answer.result.getResultCode());
		assertEquals(4002, answer.result.getSourceErrorCode());
	}

	@Test
	public void destroyedPurchaseScreenIsAForcedTermination() throws Exception {
		host = new IapHost("TEST", "errors-destroyed");
		Answer answer = new Answer();
		IapHost.IAP.requestPurchase(host.activity, 1, answer);
		// Waits for the purchase dialog, then finishes the top activity while the purchase is
		// still open.
		host.until(() -> ShadowDialog.getLatestDialog() != null);
		host.device.top().finish();
		assertEquals(InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode(), host.await(answer).code());
	}
}
