package com.raldarix.FishKing;

import static org.junit.Assert.assertTrue;

import com.easyndk.classes.AndroidNDKHelper;
import com.raldarix.FishKing.device.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchRegistersTheHandlerAndTellsNativeItResumed() throws Exception {
		AndroidNDKHelper.messages.clear();
		Device device = new Device();
		device.launch(MainActivity.class);
		assertTrue(AndroidNDKHelper.messages.contains("onResume {\"\":\"\"}"));

		AndroidNDKHelper.callFromNative("getInitialData", new JSONObject());
		assertTrue(AndroidNDKHelper.messages.get(AndroidNDKHelper.messages.size() - 1).startsWith("setInitialData {\"device_id\":"));
	}
}
