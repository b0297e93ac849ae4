/*
 * The device run: starts the app the way Android does (Device) and plays the game's native half. Run it with
 *   mvn -q test -Dtest=DeviceRun -Dcalls=stubs/calls/tour.jsonl
 * A call file holds one JSON object a line: {"call": "<NDKHandler method>", "params": {...}, "answer": ...}.
 * Each call is printed ("> name {...}"), handed to AndroidNDKHelper as the native half would (chooseCallFunctions
 * with {"name", "value"} and screenshot are called on the activity, as through JNI), and left to settle;
 * messages to native print as "< name {...}". "answer": "grant" or "deny" answers a permission dialog; for another
 * app's screen opened for a result an object is the extras returned with RESULT_OK, and none is the person backing out;
 * "grant" on the app's settings screen turns its permissions on there; {"offer": quantity} for showAdPopcorn is an offer
 * the person completes on the offer wall. At the end the person presses back, then home.
 */
package com.raldarix.FishKing.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import com.easyndk.classes.AndroidNDKHelper;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.raldarix.FishKing.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DeviceRun {

	@Test
	public void run() throws Exception {
		Device device = new Device();
		MainActivity main = device.launch(MainActivity.class);
		String file = System.getProperty("calls");
		if (file == null) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			JSONObject step = new JSONObject(line);
			JSONObject params = step.optJSONObject("params");
			device.answer = step.opt("answer");
			String call = step.getString("call");
			params = params == null ? new JSONObject() : params;
			System.out.println("> " + call + " " + params);
			// The native half calls these two on the activity through JNI, the rest through AndroidNDKHelper.
			if (call.equals("chooseCallFunctions")) {
				System.out.println("  [returns] " + MainActivity.chooseCallFunctions(params.optString("name"), params.optInt("value")));
			} else if (call.equals("screenshot")) {
				System.out.println("  [returns] " + main.screenshot(main));
			} else if (call.equals("restartGame")) {
				// System.exit ends the process, as on a device: the run ends there, showing the restart intent
				JSONObject restart = params;
				Integer status = Device.exitStatus(() -> AndroidNDKHelper.callFromNative(call, restart));
				System.out.println("[process ended] exit " + status + ", restart " + shadowOf(device.app).getNextStartedActivity());
				return;
			} else {
				if (call.equals("showAdPopcorn") && device.answer instanceof JSONObject) {
					// the person completes an offer on the wall: {"offer": quantity}
					IgawAdpopcorn.completeOffer(((JSONObject) device.answer).getLong("offer"));
				}
				AndroidNDKHelper.callFromNative(call, params);
			}
			device.settle();
			if (ShadowProcess.wasKilled(Process.myPid())) {
				System.out.println("[process ended] killed");
				return;
			}
		}
		device.leave();
		device.server.stop();
	}
}
