/*
 * Stands in for Google Play's in-app billing service: the Play Store app's IInAppBillingService (API 3, "inapp"
 * items), which IabHelper binds with the intent com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending. install() registers it in a Robolectric application so that intent finds and binds it.
 * It holds the device's Play account: the products on sale are the catalog's items (stubs/data/catalog.json, an
 * app's items under its marketAppId, which is the package name; prices in currency units), the owned purchases
 * are the ones it was given, and consume removes one by its purchase token. Its purchase screen (the buy intent)
 * is answered by the person, who backs out unpaid. It holds no paid path: only a test may plug in a Screen that
 * pays, answers with the purchase data and signature and marks the item owned.
 */
package com.raldarix.FishKing.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

public final class PlayBillingStandIn extends IInAppBillingService.Stub {
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PLAY_STORE = "com.android.vending";
	/** The purchase screen's intent, sent through the buy intent's PendingIntent. */
	private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
	private static final String INAPP = "inapp";

	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	/** What the person does on the purchase screen. */
	public interface Screen {
		/**
		 * The screen's RESULT_OK data (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE), or null when the
		 * person backs out (RESULT_CANCELED).
		 */
		Intent buy(PlayBillingStandIn store, String packageName, String sku, String developerPayload) throws Exception;
	}

	private final Application app;
	/** SKU details (the JSON getSkuDetails answers with) by package name, then by SKU. */
	private final Map<String, Map<String, String>> products = new HashMap<>();
	/** Owned purchases in the order they were bought: purchase data and signature. */
	private final List<String[]> owned = new ArrayList<>();
	private volatile Screen screen = (store, packageName, sku, developerPayload) -> null;

	private PlayBillingStandIn(Application app) throws Exception {
		this.app = app;
		JSONObject apps = new JSONObject(Files.readString(Path.of("stubs/data/catalog.json"))).getJSONObject("apps");
		for (Iterator<String> ids = apps.keys(); ids.hasNext(); ) {
			JSONObject catalogApp = apps.getJSONObject(ids.next());
			Map<String, String> skus = new LinkedHashMap<>();
			JSONArray items = catalogApp.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				BigDecimal price = new BigDecimal(item.get("price").toString());
				Currency currency = Currency.getInstance(item.getString("currency"));
				NumberFormat format = NumberFormat.getCurrencyInstance();
				format.setCurrency(currency);
				format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
				format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
				skus.put(item.getString("marketItemId"), new JSONObject().put("productId", item.getString("marketItemId"))
						.put("price", format.format(price))
						.put("price_amount_micros", price.movePointRight(6).longValueExact())
						.put("price_currency_code", item.getString("currency")).toString());
			}
			products.put(catalogApp.getString("marketAppId"), skus);
		}
	}

	/** Registers the service in the application, so the bind intent finds it and binding gives this binder. */
	public static PlayBillingStandIn install(Application app) throws Exception {
		PlayBillingStandIn billing = new PlayBillingStandIn(app);
		ComponentName service = new ComponentName(PLAY_STORE, "com.android.vending.billing.InAppBillingService");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addServiceIfNotPresent(service);
		packages.addIntentFilterForService(service, new IntentFilter(BIND));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage(PLAY_STORE), service, billing);
		return billing;
	}

	/** Only a test plugs in another screen. */
	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	/** The person on the purchase screen opened from a buy intent: the result data, or null for RESULT_CANCELED. */
	public Intent answer(Intent purchaseScreen) throws Exception {
		return screen.buy(this, purchaseScreen.getStringExtra("packageName"), purchaseScreen.getStringExtra("sku"),
				purchaseScreen.getStringExtra("developerPayload"));
	}

	/** The developer deactivated the product in the Play console: the store no longer sells it. */
	public void deactivate(String packageName, String sku) {
		products.get(packageName).remove(sku);
	}

	/** The item of the purchase is owned: its purchase data (packageName, productId, purchaseToken, ...) and signature. */
	public synchronized void own(String purchaseData, String signature) {
		owned.add(new String[] { purchaseData, signature });
	}

	/** Whether the package owns the SKU. */
	public synchronized boolean owns(String packageName, String sku) {
		for (String[] purchase : owned) {
			if (field(purchase, "packageName").equals(packageName) && field(purchase, "productId").equals(sku)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && INAPP.equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	/** Details of the SKUs on sale; SKUs the store does not sell are left out. */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Map<String, String> onSale = products.getOrDefault(packageName, new HashMap<>());
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (onSale.containsKey(sku)) {
				details.add(onSale.get(sku));
			}
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!products.getOrDefault(packageName, new HashMap<>()).containsKey(sku)) {
			return response(ITEM_UNAVAILABLE);
		}
		if (owns(packageName, sku)) {
			return response(ITEM_ALREADY_OWNED);
		}
		Intent purchaseScreen = new Intent(PURCHASE_SCREEN).setPackage(PLAY_STORE).putExtra("packageName", packageName)
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, purchaseScreen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** The package's owned purchases, all on one page. */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (String[] purchase : owned) {
			if (field(purchase, "packageName").equals(packageName)) {
				skus.add(field(purchase, "productId"));
				data.add(purchase[0]);
				signatures.add(purchase[1]);
			}
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
			String[] purchase = it.next();
			if (field(purchase, "packageName").equals(packageName) && field(purchase, "purchaseToken").equals(purchaseToken)) {
				it.remove();
				System.out.println("[Google Play billing] consumed " + field(purchase, "productId"));
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}

	private static String field(String[] purchase, String name) {
		try {
			return new JSONObject(purchase[0]).optString(name);
		} catch (JSONException e) {
			return "";
		}
	}
}
