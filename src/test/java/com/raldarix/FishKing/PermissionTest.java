/*
 * Drives the permission requests the way native code does and checks the message returned for each
 * outcome. The outcomes are granted, denied once, denied twice, or granted later on the settings
 * screen. Device answers each dialog from NativeSide's answer and counts denials per permission,
 * so the order of calls within a test changes the results.
 */
package com.raldarix.FishKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The runtime-permission flow the native half drives (types 80 phone state, 81 accounts, 82 storage). */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

	@Test
	public void phoneStateGrantedInTheDialogStartsTheInitOnce() throws Exception {
		NativeSide game = new NativeSide();
		game.messages();
		game.call("startInitProcess", "{}");
		// Before phone state is granted, starting the init only asks native code to show the
		// permission popup.
		assertEquals(Arrays.asList("popupPermissionAlarm null"), game.messages());

		game.printed();
		game.call("requestPermissions", "{\"type\":80}", "grant");
		assertTrue(game.messages().contains("setReadPhoneStatePermission null"));
		// A second start after the grant only reports the permission again; the count below shows
		// UnityAds was initialized once.
		game.call("startInitProcess", "{}");
		assertEquals(Arrays.asList("setReadPhoneStatePermission null"), game.messages());
		// With limit -1 the split keeps trailing empty pieces, so pieces minus one counts the
		// occurrences: one marker gives two pieces, and the count is 1.
		assertEquals(1, game.printed().split("\\[UnityAds\\] initialize", -1).length - 1);
	}

	@Test
	public void accountsCountAsAllowedOnlyWithStorage() throws Exception {
		NativeSide game = new NativeSide();
		game.messages();
		game.call("requestPermissions", "{\"type\":81}", "grant");
		assertEquals(Arrays.asList("setGetAccountStatePermission null"), game.messages());
		game.call("requestPermissions", "{\"type\":82}", "grant");
		assertTrue(game.messages().contains("setExternalStorageStatePermission null"));

		// After both grants, checking each type reports it as allowed, in call order.
		game.call("checkPermissions", "{\"type\":81}");
		game.call("checkPermissions", "{\"type\":82}");
		assertEquals(Arrays.asList("setGetAccountStatePermission null", "setExternalStorageStatePermission null"), game.messages());
	}

	@Test
	public void aDenialGivesThePopupAndASecondOneTheSettingPopup() throws Exception {
		NativeSide game = new NativeSide();
		game.messages();
		game.call("requestPermissions", "{\"type\":81}", "deny");
		assertEquals(Arrays.asList("popupPermissionAlarm_Account null"), game.messages());
		// Device counts this as the second denial, so the reply becomes the setting popup; a
		// further request would be denied without a dialog.
		game.call("requestPermissions", "{\"type\":81}", "deny");
		assertEquals(Arrays.asList("popupPermissionSettingAlarm_Account null"), game.messages());

		// a call without its parameter: the JSONException is caught and nothing is asked or sent
		game.call("requestPermissions", "{}", "grant");
		assertEquals(Collections.emptyList(), game.messages());
	}

	@Test
	public void returningFromTheSettingsScreenChecksPhoneStateAgain() throws Exception {
		NativeSide game = new NativeSide();
		game.messages();
		game.printed();
		// Without an answer, Device returns the settings screen (request code 9002) as cancelled,
		// so phone state is still missing.
		game.call("goApplicationSetting", "{\"type\":80}");
		assertTrue(game.printed().contains("act=android.settings.APPLICATION_DETAILS_SETTINGS dat=package: } for result 9002"));
		assertEquals(Arrays.asList("popupPermissionSettingAlarm null"), game.messages());

		// With "grant", Device turns on every permission the manifest asks for before returning,
		// so the re-check reports phone state.
		game.call("goApplicationSetting", "{\"type\":80}", "grant");
		assertEquals("setReadPhoneStatePermission null", game.messages().get(0));
	}
}
