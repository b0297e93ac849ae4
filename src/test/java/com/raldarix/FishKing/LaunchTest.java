/*
 * Checks what launching MainActivity tells native code: onResume after start-up, then a
 * setInitialData reply that carries the device id. Pressing back and then going home pauses the
 * app without finishing the activity.
 */
package com.raldarix.FishKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchRegistersTheHandlerAndTellsNativeItResumed() throws Exception {
		NativeSide game = new NativeSide();
		assertTrue(game.messages().contains("onResume {\"\":\"\"}"));

		game.call("getInitialData", "{}");
		assertTrue(game.messages().get(0).startsWith("setInitialData {\"device_id\":"));
	}

	@Test
	public void backStaysInTheGameAndLeavingTellsNativeItPaused() throws Exception {
		NativeSide game = new NativeSide();
		// Drops the start-up messages so that only what leaving produces is compared.
		game.messages();
		game.device.leave();
		assertFalse(game.activity.isFinishing());
		assertEquals(Arrays.asList("onPause {\"\":\"\"}"), game.messages());
	}
}
