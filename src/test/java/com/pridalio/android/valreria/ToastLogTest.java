/*
 * Tests the ToastLog SDK by sending its HTTP traffic through a ServerStandIn used as proxy and
 * reading the events the server collected. setUp calls startLogging before each test. arrived
 * polls the collector for the first event with a given body, and count tallies such events without
 * waiting. The SDK stays initialized for the JVM, so each test sends bodies of its own, and
 * settings it changes are put back in finally blocks.
 */
package com.pridalio.android.valreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.raldarix.FishKing.device.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToastLogTest {
	private ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = startLogging();
	}

	/**
	 * Starts a collector stand-in as the http proxy and initializes the SDK as MainActivity does. The SDK lives once per
	 * JVM: whichever test initializes it first sees the first session's SESSION event.
	 */
	public static ServerStandIn startLogging() throws Exception {
		ServerStandIn server = new ServerStandIn();
		ServerStandIn.useAsProxy(server.start());
		// This has to be read before initialize. Afterwards isInitialized is true, and the SESSION
		// event of the first init would go unchecked.
		boolean first = !ToastLog.isInitialized();
		// The assertion requires initialize to return true on repeated calls as well, since every
		// test reaches this line.
		assertTrue(ToastLog.initialize(RuntimeEnvironment.getApplication(), "http://api-valreria.cloud.pridalio.com", 0,
				"YOUR_VALRERIA_APP_KEY", "1.0.1"));
		if (first) {
			assertEquals("SESSION", arrived(server, "SESSION").getString("logType"));
		}
		return server;
	}

	/** The first event with this body the collector received, waiting for it up to 10 s. */
	public static JSONObject arrived(ServerStandIn server, String body) throws Exception {
		// Polls every 20 ms for up to 10000 ms. Each round scans all collected logs, so an event
		// that arrived earlier is found at once.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (JSONObject event : server.logs()) {
				if (body.equals(event.optString("body"))) {
					return event;
				}
			}
		}
		// fail throws, so the return after it is never reached and exists only because the method
		// must return a value.
		fail("no event " + body);
		return null;
	}

	/**
	 * This does not wait, so call it only after arrived has seen a marker sent after the counted
	 * events.
	 */
	public static int count(ServerStandIn server, String body) {
		int n = 0;
		for (JSONObject event : server.logs()) {
			n += body.equals(event.optString("body")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void eachLevelArrivesWithTheDefaultParams() throws Exception {
		ToastLog.debug("level-DEBUG");
		ToastLog.info("level-INFO");
		ToastLog.warn("level-WARN");
		ToastLog.error("level-ERROR");
		ToastLog.fatal("level-FATAL");
		// Each level is awaited by its own body, so the order in which the events arrive does not
		// matter.
		for (String level : new String[] { "DEBUG", "INFO", "WARN", "ERROR", "FATAL" }) {
			JSONObject event = arrived(server, "level-" + level);
			assertEquals(level, event.getString("logLevel"));
			assertEquals("YOUR_VALRERIA_APP_KEY", event.getString("projectName"));
			assertEquals("1.0.1", event.getString("projectVersion"));
			// For these keys only their presence is checked.
			for (String key : new String[] { "logSource", "logType", "DeviceID", "Platform", "SdkVersion", "NetworkType", "lncBulkIndex" }) {
				assertTrue(key, event.has(key));
			}
		}
	}

	@Test
	public void throwableArrivesAsHandledAndCrashAsFatal() throws Exception {
		ToastLog.warn("handled-warn", new IllegalStateException("handled-cause"));
		ToastLog.crash("crash-body", new IllegalArgumentException("crash-cause"));
		JSONObject handled = arrived(server, "handled-warn");
		assertEquals("HANDLED", handled.getString("logType"));
		// DmpData is Base64 text, and decoding it with flags 0 must show the cause's message.
		assertTrue(new String(Base64.decode(handled.getString("DmpData"), 0)).contains("handled-cause"));
		JSONObject crash = arrived(server, "crash-body");
		assertEquals("FATAL", crash.getString("logLevel"));
		assertTrue(new String(Base64.decode(crash.getString("DmpData"), 0)).contains("crash-cause"));
	}

	@Test
	public void customFieldsRideOnLaterEventsUntilRemoved() throws Exception {
		ToastLog.addCustomField("stage_no", "7");
		// The assertions show that ProjectName does not replace projectName, which keeps the app
		// key, and that 7stage, which starts with a digit, is absent.
		ToastLog.addCustomField("ProjectName", "reserved");
		ToastLog.addCustomField("7stage", "badly formed");
		ToastLog.info("fields-1");
		// Removing stage_no keeps it off fields-2, and mode, added after fields-1, appears on
		// fields-2 and is gone again after clearCustomFields.
		ToastLog.removeCustomField("stage_no");
		ToastLog.addCustomField("mode", "hard");
		ToastLog.info("fields-2");
		ToastLog.clearCustomFields();
		ToastLog.info("fields-3");

		JSONObject first = arrived(server, "fields-1");
		assertEquals("7", first.getString("stage_no"));
		assertEquals("YOUR_VALRERIA_APP_KEY", first.getString("projectName"));
		assertFalse(first.has("7stage"));
		JSONObject second = arrived(server, "fields-2");
		assertFalse(second.has("stage_no"));
		assertEquals("hard", second.getString("mode"));
		assertFalse(arrived(server, "fields-3").has("mode"));
	}

	@Test
	public void userIdSourceAndTypeChangeLaterEvents() throws Exception {
		ToastLog.setUserID("user-42");
		assertEquals("user-42", ToastLog.getUserID());
		ToastLog.setLogSource("source-test");
		ToastLog.setLogType("type-test");
		// The finally restores the default source and type, because the SDK and its settings
		// outlive this test.
		try {
			ToastLog.info("who-1");
			JSONObject event = arrived(server, "who-1");
			assertEquals("user-42", event.getString("UserID"));
			assertEquals("source-test", event.getString("logSource"));
			assertEquals("type-test", event.getString("logType"));
		} finally {
			ToastLog.setLogSource(ToastLog.DEFAULT_LOG_SOURCE);
			ToastLog.setLogType(ToastLog.DEFAULT_LOG_TYPE);
		}
	}

	@Test
	public void theSameEventIsSentOnceWhileDedupeIsOn() throws Exception {
		try {
			ToastLog.setDeduplicate(true);
			ToastLog.info("dedupe-on");
			ToastLog.info("dedupe-on");
			ToastLog.info("dedupe-mark"); // the queue applies the setting when it drains
			// Waiting for the marker ensures both dedupe-on events were drained under
			// deduplication before it is switched off.
			arrived(server, "dedupe-mark");
			ToastLog.setDeduplicate(false);
			ToastLog.info("dedupe-off");
			ToastLog.info("dedupe-off");
			ToastLog.info("dedupe-end");
			arrived(server, "dedupe-end");
			// With deduplication on, the repeated event arrives once; with it off, both copies
			// arrive.
			assertEquals(1, count(server, "dedupe-on"));
			assertEquals(2, count(server, "dedupe-off"));
		} finally {
			// Leaves deduplication on, the state the tests find when they start.
			ToastLog.setDeduplicate(true);
		}
	}
}
