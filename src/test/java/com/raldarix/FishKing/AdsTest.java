/*
 * Checks the game's ad calls through NativeSide, before and after the init, by comparing the
 * messages sent back to the game. Each messages() call returns what was sent since the previous
 * call, so a first call drops earlier output. In the second test, granting requestPermissions with
 * type 80 comes before the ads play.
 */
package com.raldarix.FishKing;

import static org.junit.Assert.assertEquals;

import com.igaworks.adpopcorn.IgawAdpopcorn;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unity Ads, Chartboost and the AdPOPcorn offer wall, before and after the init. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void beforeTheInitNoAdIsReady() throws Exception {
		NativeSide game = new NativeSide();
		game.messages();
		game.call("isUnityAdsAvailable", "{}");
		game.call("showUnityAds", "{}");
		game.call("showUnityForceAds", "{}");
		game.call("isChartboostAvailable", "{}");
		game.call("showChartboost", "{}");
		// Before the init, every show call answers reward NO and both availability checks report
		// that the ads are unavailable.
		assertEquals(Arrays.asList("setUnityAdsUnavailable {\"param\":\"false\"}", "videoCompleted {\"reward\":\"NO\"}",
				"videoCompleted {\"reward\":\"NO\"}", "setChartboostUnavailable null"), game.messages());
	}

	@Test
	public void afterTheInitAdsPlayAndReportThroughTheDelegates() throws Exception {
		NativeSide game = new NativeSide();
		game.call("requestPermissions", "{\"type\":80}", "grant");
		game.messages();
		game.call("showUnityAds", "{}");
		game.call("showUnityForceAds", "{}");
		game.call("showChartboost", "{}");
		game.call("showChartboostForce", "{}");
		// Here showChartboost answers reward NO, while the forced variant and both Unity calls
		// answer YES.
		assertEquals(Arrays.asList("videoCompleted {\"reward\":\"YES\"}", "videoCompleted {\"reward\":\"YES\"}",
				"videoCompleted {\"reward\":\"NO\"}", "videoCompleted {\"reward\":\"YES\"}"), game.messages());

		// Completing an offer of 30 before the wall is shown makes the close report the reward and
		// the quantity 30. A second show reports only the close, so the reward is delivered once.
		IgawAdpopcorn.completeOffer(30);
		game.call("showAdPopcorn", "{}");
		assertEquals(Arrays.asList("adPopcornClosed {\"reward\":\"YES\"}", "setAdPopcornRewadEnable {\"success\":\"true\"}",
				"setAdPopcornRewadQuantity {\"quantity\":\"30\"}"), game.messages());
		game.call("showAdPopcorn", "{}");
		assertEquals(Collections.singletonList("adPopcornClosed {\"reward\":\"YES\"}"), game.messages());
	}
}
