package com.raldarix.FishKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppMarket;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the init that READ_PHONE_STATE unlocks starts: log SDK, ads, IGAWorks, live ops, Chartboost, in-app purchases. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void phoneStateStartsEverySdk() throws Exception {
		NativeSide game = new NativeSide();
		// The "grant" answer makes Device allow the permission dialog, and that grant is what
		// starts the init.
		game.call("requestPermissions", "{\"type\":80}", "grant");
		List<String> sent = game.messages();
		assertTrue(sent.contains("setNoticeExist {\"Liveops\":\"exist\"}"));
		String printed = game.printed();
		assertTrue(printed.contains("[UnityAds] initialize game 1000001"));
		assertTrue(printed.contains("[IGAWorks] start application"));
		assertTrue(printed.contains("[Chartboost] start fishking-chartboost-app"));

		game.call("isUnityAdsAvailable", "{}");
		game.call("isChartboostAvailable", "{}");
		game.call("isChartboostForceAvailable", "{}");
		game.call("showAdPopcorn", "{}");
		// The earlier messages() call emptied the buffer, so this list holds only the replies to
		// the four calls above, in call order.
		assertEquals(Arrays.asList("setUnityAdsAvailable {\"param\":\"true\"}", "setChartboostAvailable null",
				"setChartboostForceAvailable null", "adPopcornClosed {\"reward\":\"YES\"}"), game.messages());

		InAppConfigurationManager iap = InAppConfigurationManager.getInstance();
		assertEquals(1001, iap.getAppId());
		assertEquals(InAppMarket.GG, iap.getMarket());
		// The purchase user must be the device id that Util derives from the launched activity.
		assertEquals(Util.getDeviceId(game.activity), iap.getUserSession().getUserId());

		// the log SDK's first session reaches the collector
		for (long end = System.currentTimeMillis() + 15000; game.device.server.logs().isEmpty() && System.currentTimeMillis() < end; ) {
			// Polls in 100 ms steps for at most 15 seconds because the session is sent after
			// settle has returned. If time runs out, get(0) below fails on the empty list.
			Thread.sleep(100);
		}
		assertEquals("SESSION", game.device.server.logs().get(0).getString("body"));
	}
}
