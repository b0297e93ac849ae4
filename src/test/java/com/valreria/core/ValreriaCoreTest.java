package com.valreria.core;

import static com.pridalio.android.valreria.ToastLogTest.arrived;
import static com.pridalio.android.valreria.ToastLogTest.count;
import static com.pridalio.android.valreria.ToastLogTest.startLogging;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pridalio.android.valreria.SendMode;
import com.pridalio.android.valreria.ToastLog;
import com.raldarix.FishKing.device.ServerStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ValreriaCoreTest {

	/**
	 * Makes the given network type the active one and hands CONNECTIVITY_ACTION to the SDK's receiver, as Android
	 * does. Robolectric forgets receivers registered in an earlier test, and the SDK registers its own once per JVM.
	 */
	private static void network(int type) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// The receiver is a private field of the singleton, so reflection is the only way to reach
		// it.
		Field receiver = ValreriaCore.class.getDeclaredField("networkReceiver");
		receiver.setAccessible(true);
		((BroadcastReceiver) receiver.get(ValreriaCore.getInstance())).onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static List<String> savedFiles(File dir) throws Exception {
		List<String> texts = new ArrayList<>();
		// A missing directory counts as no files and gives an empty list instead of an error.
		for (File file : dir.exists() ? dir.listFiles() : new File[0]) {
			texts.add(Files.readString(file.toPath()));
		}
		return texts;
	}

	private static boolean dropped(String body) {
		// Matches a drop line that names the body anywhere in the log captured during the test.
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("[DLOG] drop : ") && item.msg.contains(body));
	}

	@Test
	public void cellularBulksAreSavedThenResentOrDroppedBySendMode() throws Exception {
		ServerStandIn server = startLogging();
		File dir = new File(Environment.getExternalStorageDirectory(), "VALRERIA_Android/" + ToastLog.getAppKey());
		try {
			ToastLog.setSendMode(SendMode.ONLY_WIFI_WITH_FILE_SAVE);
			assertEquals(SendMode.ONLY_WIFI_WITH_FILE_SAVE, ToastLog.getSendMode());
			network(ConnectivityManager.TYPE_WIFI);
			network(ConnectivityManager.TYPE_MOBILE);
			ToastLog.info("cellular-saved");
			// Waits up to 10 seconds for a saved file that contains the body; after the deadline
			// the assertion fails.
			for (long end = System.currentTimeMillis() + 10000; !savedFiles(dir).toString().contains("cellular-saved"); Thread.sleep(20)) {
				assertTrue("no saved file", System.currentTimeMillis() < end);
			}

			ToastLog.setSendMode(SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE);
			assertEquals(SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE, ToastLog.getSendMode());
			network(ConnectivityManager.TYPE_WIFI);
			network(ConnectivityManager.TYPE_MOBILE);
			ToastLog.setDebug(true); // a drop shows only in the SDK's debug log
			ToastLog.info("cellular-dropped");
			for (long end = System.currentTimeMillis() + 10000; !dropped("cellular-dropped"); Thread.sleep(20)) {
				assertTrue("not dropped", System.currentTimeMillis() < end);
			}
			ToastLog.setDebug(false);
			network(ConnectivityManager.TYPE_WIFI);
			// Back on Wi-Fi, the saved log has still not reached the server, and the dropped one
			// was never written to a file.
			assertEquals(0, count(server, "cellular-saved"));
			assertFalse(savedFiles(dir).toString().contains("cellular-dropped"));

			// The send thread runs once per process: the next process's thread sends the saved files first.
			Thread next = new LogSendThread(new LogQueue());
			next.setDaemon(true);
			next.start();
			// The fresh thread sends the saved file and removes it, which leaves the directory
			// empty.
			arrived(server, "cellular-saved");
			assertEquals(Collections.emptyList(), savedFiles(dir));
			assertEquals(0, count(server, "cellular-dropped"));
		} finally {
			// Restores debug off and SendMode.ALL even on failure, so later tests in the same JVM
			// send normally.
			ToastLog.setDebug(false);
			ToastLog.setSendMode(SendMode.ALL);
		}
	}

	@Test
	public void logsReadBackFromFileMakeRoomForLaterSaves() throws Exception {
		JSONArray full = new JSONArray();
		for (int i = 0; i < 2000; i++) {
			full.put(new JSONObject().put("body", "saved-" + i));
		}
		LogFileStore.saveLog("room", full.toString());
		// All 2000 entries come back in a single read.
		assertEquals(2000, new JSONArray(LogFileStore.readLogs("room")).length());
		LogFileStore.saveLog("room", "[{\"body\":\"after-read\"}]");
		// After the read, the file holds only the later save, so readLogs empties what it returns
		// and leaves room for later saves.
		assertEquals("[{\"body\":\"after-read\"}]", LogFileStore.readLogs("room"));
	}

	@Test
	public void interruptedSendThreadSendsWhatIsQueuedThenEnds() throws Exception {
		ServerStandIn server = startLogging();
		LogQueue queue = new LogQueue();
		for (String body : new String[] { "queued-1", "queued-2" }) {
			LogEvent event = new LogEvent();
			event.put("body", body);
			event.put("logLevel", LogLevel.INFO.name());
			queue.add(event);
		}
		Thread thread = new LogSendThread(queue);
		thread.setDaemon(true);
		thread.start();
		// Interrupting right after start must still send both queued events before the thread
		// ends; join waits at most 10 seconds.
		thread.interrupt();
		thread.join(10000);
		assertFalse("the send thread did not end", thread.isAlive());
		arrived(server, "queued-1");
		arrived(server, "queued-2");
	}

	@Test
	public void uncaughtExceptionIsLoggedAsCrashThenHandedOn() throws Exception {
		ServerStandIn server = startLogging();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// A recording handler stands in as the previous default, so the test can see what the SDK
		// hands on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			// Installed after the recording handler, which is why the crash reaches handedOn once
			// the SDK has logged it.
			ValreriaCore.getInstance().installUncaughtHandler();
			RuntimeException crash = new RuntimeException("uncaught-crash");
			Thread thread = new Thread(() -> {
				throw crash;
			});
			thread.start();
			thread.join();
			// The event is found by the exception's toString, which is the class name followed by
			// the message.
			JSONObject event = arrived(server, crash.toString());
			assertEquals("FATAL", event.getString("logLevel"));
			assertTrue(event.has("DmpData"));
			assertEquals(Collections.singletonList(crash), handedOn);
		} finally {
			// Puts back the JVM-wide default handler even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void unreachableSettingsHostTurnsNormalAndCrashLogsOn() throws Exception {
		startLogging();
		// Polls up to 10 seconds for the console setting to load; then both status flags must be
		// on.
		for (long end = System.currentTimeMillis() + 10000; !LogConfig.getInstance().consoleSettingEnabled; Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("settings never loaded");
			}
		}
		assertTrue(SdkState.logStatus);
		assertTrue(SdkState.crashStatus);
	}
}
