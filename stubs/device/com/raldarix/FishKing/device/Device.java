/*
 * The host side of a device: what Android does around the app. It starts the server stand-in as the JVM's http
 * proxy, installs the Google Play billing stand-in, grants the manifest's install-time permissions, launches the
 * app's activities, lets the main looper and background work settle, answers for the person (permission dialogs,
 * other apps' screens opened for a result, Google Play's purchase screen through the billing stand-in) and prints
 * what the app shows: toasts, dialogs, started intents, clipboard. The device run and the tests use it.
 */
package com.raldarix.FishKing.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.raldarix.FishKing.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Device {
	private static final long QUIET_MS = 800;
	private static final long DEADLINE_MS = 20000;

	/** The platform's dangerous (runtime) permissions; Robolectric's package manager does not define the platform's. */
	private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
			"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.GET_ACCOUNTS",
			"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_CALENDAR",
			"android.permission.WRITE_CALENDAR", "android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.BODY_SENSORS");

	public final Application app;
	/** The app's own activities, the one on top last. */
	private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	private final List<ShadowActivity.PermissionsRequest> answeredPermissions = new ArrayList<>();
	private final Map<String, Integer> denials = new HashMap<>();
	/** The permissions the manifest asks for. */
	private String[] requested;
	/** Robolectric records a start both with and without its request code: each intent is handled once. */
	private final Set<Intent> handledStarts = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Set<ShadowActivity.IntentSenderRequest> answeredSenders = Collections.newSetFromMap(new IdentityHashMap<>());
	private int toasts;
	private int served;
	private Dialog dialog;
	private ClipData clip;
	/** The person's answer to what the app asks next: "grant"/"deny", the extras of a screen's result, or null. */
	public Object answer;
	public final ServerStandIn server;
	public final PlayBillingStandIn billing;

	/** The console, before any device copies what is printed. */
	private static final PrintStream CONSOLE = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public Device() throws Exception {
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				CONSOLE.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				CONSOLE.write(b, off, len);
				synchronized (printed) {
					printed.write(b, off, len);
				}
			}
		}, true));
		server = new ServerStandIn();
		ServerStandIn.useAsProxy(server.start());
		app = RuntimeEnvironment.getApplication();
		billing = PlayBillingStandIn.install(app);
		grantInstallTimePermissions();
	}

	/** Launches an activity of the app as the launcher would, and lets it settle. */
	public <T extends Activity> T launch(Class<T> type) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		running.add(controller);
		settle();
		return controller.get();
	}

	/** The person presses back, then leaves the app for the home screen. */
	public void leave() throws Exception {
		ActivityController<? extends Activity> controller = running.get(running.size() - 1);
		System.out.println("  [person] back");
		controller.get().onBackPressed();
		settle();
		System.out.println("  [person] home" + (controller.get().isFinishing() ? " (the activity had finished)" : ""));
		controller.pause().stop();
		settle();
	}

	/** A call of the app that may end the process. */
	public interface Call {
		void run() throws Exception;
	}

	/** Runs the call with System.exit caught before it ends this JVM: the exit status, or null when it did not exit. */
	public static Integer exitStatus(Call call) throws Exception {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException(Integer.toString(status));
			}
		});
		try {
			call.run();
			return null;
		} catch (RuntimeException e) {
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof SecurityException) {
					return Integer.valueOf(cause.getMessage());
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Everything printed since this device started: what it showed, the app's and the stand-ins' lines. */
	public String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	public Activity top() {
		return running.get(running.size() - 1).get();
	}

	/** Android grants the normal (install-time) permissions the manifest asks for; dangerous ones wait for the person. */
	private void grantInstallTimePermissions() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		requested = info.requestedPermissions;
		for (String permission : requested) {
			if (!RUNTIME_PERMISSIONS.contains(permission)) {
				shadowOf(app).grantPermissions(permission);
			}
		}
	}

	/** Lets the main looper and background work run until nothing new has happened for a while. */
	public void settle() throws Exception {
		long start = System.currentTimeMillis();
		long quietSince = start;
		while (System.currentTimeMillis() - quietSince < QUIET_MS && System.currentTimeMillis() - start < DEADLINE_MS) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step()) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
	}

	/** Handles one thing the app did, if any: true when something happened. */
	private boolean step() throws Exception {
		for (int i = running.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = running.get(i);
			Activity activity = controller.get();
			ShadowActivity shadow = shadowOf(activity);
			if (i > 0 && activity.isFinishing()) {
				running.remove(i);
				controller.pause().stop().destroy();
				System.out.println("  [finished] " + activity.getClass().getSimpleName());
				return true;
			}
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			if (request != null && !answeredPermissions.contains(request)) {
				answeredPermissions.add(request);
				answerPermissions(activity, request);
				return true;
			}
			ShadowActivity.IntentSenderRequest sent = shadow.getLastIntentSenderRequest();
			if (sent != null && answeredSenders.add(sent)) {
				answerPurchaseScreen(activity, sent);
				return true;
			}
			ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
			if (forResult != null && handledStarts.add(forResult.intent)) {
				open(activity, forResult.intent, forResult.requestCode);
				return true;
			}
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null && handledStarts.add(started)) {
			open(null, started, -1);
			return true;
		}
		return showWhatChanged();
	}

	/**
	 * As Android 11 and later: after a first denial the app may show a rationale; a second denial counts as
	 * "don't ask again", and later requests are denied without a dialog.
	 */
	private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request) {
		String asked = String.join(", ", request.requestedPermissions);
		boolean dialog = false;
		for (String permission : request.requestedPermissions) {
			dialog |= denials.getOrDefault(permission, 0) < 2;
		}
		boolean grant = dialog && "grant".equals(answer);
		System.out.println(dialog ? "  [permission dialog] " + asked + " -> " + (grant ? "allow" : "deny")
				: "  [permission] " + asked + " denied without a dialog (don't ask again)");
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			String permission = request.requestedPermissions[i];
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			if (grant) {
				shadowOf(app).grantPermissions(permission);
			} else if (dialog) {
				int times = denials.merge(permission, 1, Integer::sum);
				shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, times == 1);
			}
		}
		// the permission controller's answer, delivered as Android delivers it
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
	}

	/** The app's own activities are launched; another app's screen opened for a result gives the person's answer. */
	@SuppressWarnings("unchecked")
	private void open(Activity starter, Intent intent, int requestCode) throws Exception {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			return; // the permission dialog, answered above
		}
		System.out.println("  [started] " + intent + (requestCode >= 0 ? " for result " + requestCode : ""));
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())
				&& !intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			running.add(Robolectric.buildActivity(type, intent).setup());
		} else if (starter != null && requestCode >= 0) {
			Intent data = null;
			if (answer instanceof JSONObject) {
				data = new Intent();
				JSONObject extras = (JSONObject) answer;
				for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
					String key = keys.next();
					data.putExtra(key, extras.getString(key));
				}
			}
			if ("grant".equals(answer) && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
				// the person turns the app's permissions on in its settings screen, then comes back
				shadowOf(app).grantPermissions(requested);
			}
			System.out.println("  [screen answered] " + (data == null ? "back" : "ok " + answer));
			shadowOf(starter).receiveResult(intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		}
	}

	/** A screen opened with startIntentSenderForResult: Google Play's purchase screen, answered by the billing stand-in. */
	private void answerPurchaseScreen(Activity starter, ShadowActivity.IntentSenderRequest sent) throws Exception {
		// the sender started the screen for a result: shown and answered here, once
		Intent screen = shadowOf(starter).getNextStartedActivityForResult().intent;
		handledStarts.add(screen);
		System.out.println("  [started] " + screen + " for result " + sent.requestCode);
		Intent data = billing.answer(screen);
		System.out.println("  [screen answered] " + (data == null ? "back" : "ok " + data.getExtras()));
		shadowOf(starter).callOnActivityResult(sent.requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	private boolean showWhatChanged() {
		boolean changed = server.served() != served;
		served = server.served();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			StringBuilder text = new StringBuilder("  [dialog]");
			if (latest instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) latest;
				text.append(' ').append(shadowOf(alert).getTitle()).append(": ").append(shadowOf(alert).getMessage());
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
					Button button = alert.getButton(which);
					if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
						text.append(" [").append(button.getText()).append(']');
					}
				}
			} else {
				text.append(' ').append(shadowOf(latest).getTitle());
			}
			System.out.println(text);
			changed = true;
		}
		ClipData now = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		if (now != null && now != clip) {
			clip = now;
			System.out.println("  [clipboard] " + now.getItemAt(0).getText());
			changed = true;
		}
		return changed;
	}
}
