package com.pridalio.android.iap;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.raldarix.FishKing.device.Device;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * The IAP library's host in tests: a Device (server stand-in as proxy) with a plain activity, app id 1001, the
 * given market and user registered through the facade, and a fresh purchase-log database for this test's application.
 * What is printed (the stand-in prints each request it serves) is the device's.
 */
public final class IapHost {
	public static final InAppPurchase IAP = InAppPurchases.InAppPurchase;
	public final Device device;
	public final Activity activity;

	public IapHost(String market, String userId) throws Exception {
		device = new Device();
		// RepositoryMaster keeps its helper for the process, but each test has a new application.
		Field helper = RepositoryMaster.class.getDeclaredField("mOpenHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		RepositoryMaster.open(device.app);
		IAP.registerAppId(1001L);
		IAP.registerMarketId(market);
		IAP.registerUserId(userId);
		activity = device.launch(Activity.class);
	}

	public String printed() {
		return device.printed();
	}

	/** Lets the app settle until the answer has come. */
	public Answer await(Answer answer) throws Exception {
		until(() -> answer.done);
		assertTrue("the callback was not called", answer.done);
		return answer;
	}

	/** The person presses the purchase dialog's OK once it shows. */
	public void pressOk() throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Background work may stay quiet longer than one settle: settles until the condition holds (at most ten times). */
	public void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			device.settle();
		}
	}

	public static List<PurchaseLog> logs(PurchaseStatus status, String userId) {
		return PurchaseLogDaoHelperFactory.createInstance().getListBy(status, new UserSession(userId));
	}

	public void close() {
		device.server.stop();
	}

	/** One answer of any of the facade's callbacks, or of NEIAP's. */
	public static final class Answer implements InAppPurchase.PurchaseCallback, InAppPurchase.PurchaseListCallback,
			InAppPurchase.ItemListCallback, InAppPurchase.IncompletePurchasesCallback, INECallback {
		public volatile boolean done;
		public Object data;
		public InAppPurchaseException error;
		public INEResult result;

		@Override
		public void onCallback(JSONObject data, InAppPurchaseException error) {
			answer(data, error, null);
		}

		@Override
		public void onCallback(JSONArray data, InAppPurchaseException error) {
			answer(data, error, null);
		}

		@Override
		public void onCallback(INEResult result, Object data) {
			answer(data, null, result);
		}

		private void answer(Object data, InAppPurchaseException error, INEResult result) {
			this.data = data;
			this.error = error;
			this.result = result;
			done = true;
		}

		/** The error code the caller got. */
		public int code() throws Exception {
			Field code = InAppPurchaseException.class.getDeclaredField("code");
			code.setAccessible(true);
			return code.getInt(error);
		}
	}
}
