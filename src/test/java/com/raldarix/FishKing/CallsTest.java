/*
 * Drives NativeSide's plain calls and checks their effects through Robolectric shadows, the text
 * the game printed, and the messages it sent back. Each test makes a new NativeSide, and a first
 * call to printed() or messages() drops startup output, so later checks see only the calls that
 * followed. networkCheckAndScreenshot calls MainActivity.chooseCallFunctions and screenshot
 * directly. The last test ends the process and then restarts the game.
 */
package com.raldarix.FishKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.raldarix.FishKing.device.Device;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The native half's plain calls: screen, clipboard, ids, IGAWorks analytics and push, network check, screenshot, ends. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	@Test
	public void toastBrowserClipboardAndInitialData() throws Exception {
		NativeSide game = new NativeSide();
		game.messages();
		game.call("showToastMessage", "{\"message\":\"Big catch!\"}");
		assertEquals("Big catch!", ShadowToast.getTextOfLatestToast());
		game.call("showToastMessage", "{}");
		// The call with no message shows no toast, so the count stays at one.
		assertEquals(1, ShadowToast.shownToastCount());

		game.printed();
		game.call("openBrowser", "{\"url\":\"http://fishking.example/news\"}");
		// The printed intent shows the URL's path as ..., so the check covers the action, the
		// scheme and the host.
		assertTrue(game.printed().contains("act=android.intent.action.VIEW dat=http://fishking.example/..."));
		game.call("copyToClipboard", "{\"content\":\"FISH-1234\"}");
		ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FISH-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		game.call("getInitialData", "{}");
		// The initial data pairs the id from Util.getUUID with app version 1.0, and it is the only
		// message sent.
		assertEquals(Collections.singletonList("setInitialData {\"device_id\":\"" + Util.getUUID(game.activity) + "\",\"app_version\":\"1.0\"}"),
				game.messages());
	}

	@Test
	public void userIdsReachTheLibraries() throws Exception {
		NativeSide game = new NativeSide();
		game.printed();
		game.call("setRegisterUserId", "{\"user_id\":\"captain7\"}");
		assertEquals("captain7", InAppConfigurationManager.getInstance().getUserSession().getUserId());
		// setRegisterUserId also prints the IGAWorks user id, and setUserID with an empty id
		// prints nothing, so the exact text checks both.
		game.call("setUserID", "{\"userid\":\"\"}");
		game.call("setUserID", "{\"userid\":\"captain8\"}");
		assertEquals("[IGAWorks] user id captain7\n[IGAWorks] user id captain8\n", game.printed());
	}

	@Test
	public void igawCallsCarryTheirParameters() throws Exception {
		NativeSide game = new NativeSide();
		game.printed();
		game.call("showNotice", "{}");
		game.call("showCoupon", "{}");
		assertEquals("Coupon", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		game.call("prepareEndPopup", "{}");
		game.call("showExitPopup", "{}");
		game.call("hideExitPopup", "{}");
		game.call("sendIgawCommerceInfo", "{\"order_id\":\"o-1\",\"product_id\":\"fishking.gem.100\",\"price\":\"1100\"}");
		game.call("togglePush", "{\"toggle\":\"true\"}");
		// The text true turns push on and the text 1 turns it off, as the printed on and off lines
		// show.
		game.call("togglePush", "{\"toggle\":\"1\"}");
		game.call("igawFirstTimeExperience", "{\"Activities\":\"tutorial\"}");
		game.call("igawRetention", "{\"Activities\":\"stage\"}");
		game.call("igawSubRetention", "{\"Activities\":\"stage\",\"SubActivities\":\"10\"}");
		// CohortType 1, 2 and 0 appear as COHORT_1, COHORT_2 and COHORT_3 in the printed lines.
		game.call("igawCustomCohort", "{\"CohortType\":1,\"Activities\":\"a\"}");
		game.call("igawCustomCohort", "{\"CohortType\":2,\"Activities\":\"b\"}");
		game.call("igawCustomCohort", "{\"CohortType\":0,\"Activities\":\"c\"}");
		game.call("localPush", "{\"message\":\"Fish are biting\",\"second\":60,\"index\":2}");
		// Scheduling another message on index 2 also prints a cancel for Fish are biting, and
		// cancelPush then cancels Come back.
		game.call("localPush", "{\"message\":\"Come back\",\"second\":90,\"index\":2}");
		game.call("cancelPush", "{\"index\":2}");
		// Each expected line is checked only for presence, not for its order.
		String printed = game.printed();
		for (String line : Arrays.asList("popup notice", "protect session tracking", "session end", "session start",
				"purchase o-1", "push service on", "push service off", "first time experience tutorial", "retention stage",
				"retention stage / 10", "cohort COHORT_1 = a", "cohort COHORT_2 = b", "cohort COHORT_3 = c",
				"push 2 in 60s: Fish are biting", "cancel push 2: Fish are biting", "push 2 in 90s: Come back",
				"cancel push 2: Come back")) {
			assertTrue(line, printed.contains("[IGAWorks] " + line));
		}
	}

	@Test
	public void networkCheckAndScreenshot() throws Exception {
		NativeSide game = new NativeSide();
		assertEquals("true", MainActivity.chooseCallFunctions("isNetworkConnected", 1));
		assertEquals("NO", MainActivity.chooseCallFunctions("isNetworkConnected", 2));
		ConnectivityManager connectivity = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the check answer false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("false", MainActivity.chooseCallFunctions("isNetworkConnected", 1));

		// screenshot returns a file URI string, and the file it names must be a non-empty PNG.
		File png = new File(new URI(game.activity.screenshot(game.activity)));
		assertTrue(png.getName().endsWith(".png") && png.length() > 0);
	}

	@Test
	public void forceEndKillsTheProcessAndRestartRelaunchesFirst() throws Exception {
		NativeSide game = new NativeSide();
		game.call("forceEndGame", "{}");
		// ShadowProcess records that forceEndGame killed the current process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// restartGame must exit with status 0 and start MainActivity of the game's package before
		// that.
		assertEquals(Integer.valueOf(0), Device.exitStatus(() -> game.call("restartGame", "{}")));
		assertEquals(game.activity.getPackageName() + "/.MainActivity",
				shadowOf(game.device.app).getNextStartedActivity().getComponent().flattenToShortString());
	}
}
