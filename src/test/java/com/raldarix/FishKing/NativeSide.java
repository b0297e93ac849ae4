package com.raldarix.FishKing;

import com.easyndk.classes.AndroidNDKHelper;
import com.raldarix.FishKing.device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The game's native half in tests: launches the app on a Device, calls NDKHandler through AndroidNDKHelper as the
 * native half does, and reads what reaches it (messages) and what the SDK stand-ins print (printed).
 */
class NativeSide {
	final Device device;
	final MainActivity activity;
	private int seen;

	NativeSide() throws Exception {
		AndroidNDKHelper.messages.clear();
		device = new Device();
		activity = device.launch(MainActivity.class);
	}

	/** Calls the NDKHandler method as the native half does, with the person's answer to what it asks, and lets it settle. */
	void call(String name, String params, Object answer) throws Exception {
		device.answer = answer;
		AndroidNDKHelper.callFromNative(name, new JSONObject(params));
		device.settle();
	}

	void call(String name, String params) throws Exception {
		call(name, params, null);
	}

	/** The messages sent to the native side so far, as "name {json}", and forgets them. */
	List<String> messages() {
		synchronized (AndroidNDKHelper.messages) {
			List<String> sent = new ArrayList<>(AndroidNDKHelper.messages);
			AndroidNDKHelper.messages.clear();
			return sent;
		}
	}

	/** What was printed since the last look, and forgets it. */
	String printed() {
		String all = device.printed();
		String text = all.substring(seen);
		seen = all.length();
		return text;
	}
}
