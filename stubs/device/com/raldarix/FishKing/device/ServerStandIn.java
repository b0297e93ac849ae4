/*
 * Stands in for the billing API server (the IAP library's item list, reservation, verification, consumable list
 * and its /nelo/receive trace log) and the log SDK's collector (/v2/log), run on 127.0.0.1.
 * The app reaches it as an HTTP proxy (useAsProxy sets http.proxyHost/http.proxyPort), so a request line carries
 * the absolute URI, e.g. http://local-billing.example/reserve/GG, and requests are routed by path.
 * Billing replies are {"code":0,"result":...} or {"code":N,"message":"..."}; items come from stubs/data/catalog.json.
 * Its own codes: 4001 unknown app, 4002 unknown item, 4003 unknown payment (paymentSeq never reserved),
 * 4004 payment does not match its reservation (other market or user, or the receipt names another product),
 * 4100 not paid. On ONGATE not paid is 3402 (insufficient cash), which OnGateInAppPurchase reports as
 * INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.
 * It holds no paid path: every payment is unpaid unless a test plugs in a Verifier that says it was paid.
 */
package com.raldarix.FishKing.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerStandIn {

	/**
	 * Tells whether the market took the money for a payment: the verify request body, or one entry of
	 * verfiyPaymentList, as the app sent it (paymentSeq, userKey, verifyType, receipt, signature, ...).
	 */
	public interface Verifier {
		boolean paid(String market, JSONObject payment);
	}

	static final int UNKNOWN_APP = 4001;
	static final int UNKNOWN_ITEM = 4002;
	static final int UNKNOWN_PAYMENT = 4003;
	static final int MISMATCH = 4004;
	static final int NOT_PAID = 4100;
	static final int ONGATE_NOT_PAID = 3402;

	private final JSONObject apps;
	/** Reservations by paymentSeq: the catalog item plus market, appSeq, userKey, marketAppId and state. */
	private final Map<String, JSONObject> payments = new LinkedHashMap<>();
	private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
	/** Requests served so far: the device counts them as the app's background work going on. */
	private final AtomicInteger served = new AtomicInteger();
	private volatile Verifier verifier = (market, payment) -> false;
	private long nextPaymentSeq = 1;
	private HttpServer server;

	public ServerStandIn() throws IOException, JSONException {
		apps = new JSONObject(Files.readString(Path.of("stubs/data/catalog.json"))).getJSONObject("apps");
	}

	/** Listens on 127.0.0.1 at an ephemeral port and returns it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points the JVM's plain-http connections at the stand-in as their proxy. */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public void setVerifier(Verifier verifier) {
		this.verifier = verifier;
	}

	/** Every log event received on /v2/log and /nelo/receive, in arrival order. */
	public int served() {
		return served.get();
	}

	public List<JSONObject> logs() {
		return Collections.unmodifiableList(logs);
	}

	private void handle(HttpExchange exchange) throws IOException {
		served.incrementAndGet();
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		JSONObject reply;
		try {
			if (method.equals("POST") && (path.equals("/v2/log") || path.equals("/nelo/receive"))) {
				reply = receiveLogs(path, body);
			} else {
				JSONObject params = params(exchange.getRequestURI().getRawQuery(), body);
				String last = path.substring(path.lastIndexOf('/') + 1);
				if (method.equals("GET") && path.startsWith("/item/list/")) {
					reply = itemList(last);
				} else if (method.equals("POST") && path.startsWith("/reserve/")) {
					reply = reserve(last, params);
				} else if (method.equals("POST") && path.startsWith("/verify/payments/")) {
					reply = verifyPayments(last, params.optJSONArray("verfiyPaymentList"));
				} else if (method.equals("POST") && path.startsWith("/verify/")) {
					reply = verify(last, params);
				} else if (method.equals("POST") && path.equals("/consumable/list")) {
					reply = consumables(params);
				} else {
					status = 404;
					reply = error(404, "no such path");
				}
				System.out.println("[server] " + method + " " + path + " " + shorten(params.toString()) + " -> " + shorten(reply.toString()));
			}
		} catch (Exception e) {
			status = 500;
			reply = new JSONObject();
			System.out.println("[server] " + method + " " + path + " " + shorten(body) + " -> " + e);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// OkHttp pools connections by host, not by proxy: no reuse, so a later stand-in's proxy setting takes effect.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The query string's parameters (isAllItem on the item list) over the JSON body's. */
	private static JSONObject params(String query, String body) throws JSONException {
		JSONObject params = body.isBlank() ? new JSONObject() : new JSONObject(body);
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	/** The catalog lists only items on sale, so with or without isAllItem the list is the same. */
	private JSONObject itemList(String appId) throws JSONException {
		JSONObject app = apps.optJSONObject(appId);
		if (app == null) {
			return error(UNKNOWN_APP, "unknown app: " + appId);
		}
		return ok(new JSONObject().put("itemList", app.getJSONArray("items")).put("marketAppId", app.getString("marketAppId")));
	}

	private JSONObject reserve(String market, JSONObject params) throws JSONException {
		String appSeq = String.valueOf(params.optLong("appSeq"));
		JSONObject app = apps.optJSONObject(appSeq);
		if (app == null) {
			return error(UNKNOWN_APP, "unknown app: " + appSeq);
		}
		JSONArray items = app.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getLong("itemSeq") == params.optLong("itemSeq")) {
				String paymentSeq = String.valueOf(nextPaymentSeq++);
				payments.put(paymentSeq, new JSONObject(item.toString()).put("paymentSeq", paymentSeq).put("market", market)
						.put("appSeq", appSeq).put("userKey", params.optString("userKey"))
						.put("marketAppId", app.getString("marketAppId")).put("state", "RESERVED"));
				return ok(new JSONObject().put("paymentSeq", paymentSeq).put("marketItemId", item.getString("marketItemId"))
						.put("marketAppId", app.getString("marketAppId")));
			}
		}
		return error(UNKNOWN_ITEM, "unknown item: " + params.optLong("itemSeq"));
	}

	/**
	 * One verification. A PURCHASE verify on a market with a consume step of its own (GG) leaves the payment
	 * PURCHASED until its CONSUME verify; ONGATE's PURCHASE verify and TEST's verify (no verifyType) finish it.
	 */
	private JSONObject verify(String market, JSONObject params) throws JSONException {
		try {
			return ok(record(verified(market, params, !marketStepLeft(market, params))));
		} catch (Failure f) {
			return error(f.code, f.getMessage());
		}
	}

	/**
	 * Multiple verification (processesIncompletePurchases): the result is one entry per payment, code 0 with
	 * consumeNecessity when the market still has to consume it, else the payment's error code. A verified entry
	 * is finished here, since it goes back to the app in successList.
	 */
	private JSONObject verifyPayments(String market, JSONArray list) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject entry = list.getJSONObject(i);
			try {
				result.put(record(verified(market, entry, true)).put("code", 0).put("consumeNecessity", marketStepLeft(market, entry)));
			} catch (Failure f) {
				JSONObject payment = payments.get(entry.optString("paymentSeq"));
				JSONObject answer = payment == null ? new JSONObject().put("paymentSeq", entry.optString("paymentSeq")) : record(payment);
				result.put(answer.put("code", f.code).put("message", f.getMessage()));
			}
		}
		return ok(result);
	}

	private static boolean marketStepLeft(String market, JSONObject params) {
		return "PURCHASE".equals(params.optString("verifyType")) && !"ONGATE".equals(market);
	}

	private JSONObject verified(String market, JSONObject params, boolean finished) throws Failure, JSONException {
		JSONObject payment = payments.get(params.optString("paymentSeq"));
		if (payment == null) {
			throw new Failure(UNKNOWN_PAYMENT, "unknown payment: " + params.optString("paymentSeq"));
		}
		JSONObject receipt;
		try {
			receipt = new JSONObject(params.optString("receipt"));
		} catch (JSONException e) {
			receipt = new JSONObject();
		}
		if (!payment.getString("market").equals(market) || !payment.getString("userKey").equals(params.optString("userKey"))
				|| !receipt.optString("productId", payment.getString("marketItemId")).equals(payment.getString("marketItemId"))) {
			throw new Failure(MISMATCH, "payment does not match its reservation");
		}
		if (!verifier.paid(market, params)) {
			throw "ONGATE".equals(market) ? new Failure(ONGATE_NOT_PAID, "insufficient cash") : new Failure(NOT_PAID, "not paid");
		}
		if (!payment.has("purchaseToken")) {
			payment.put("purchaseToken", receipt.optString("purchaseToken", "token-" + payment.getString("paymentSeq")));
		}
		if (finished) {
			payment.put("state", "CONSUMED");
		} else if (!payment.getString("state").equals("CONSUMED")) {
			payment.put("state", "PURCHASED");
		}
		return payment;
	}

	/** The user's payments for the app that were verified but not yet finished. */
	private JSONObject consumables(JSONObject params) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject payment : payments.values()) {
			if (payment.getString("state").equals("PURCHASED") && payment.getString("appSeq").equals(String.valueOf(params.optLong("appSeq")))
					&& payment.getString("userKey").equals(params.optString("userKey"))) {
				list.put(record(payment));
			}
		}
		return ok(list);
	}

	private static JSONObject record(JSONObject payment) throws JSONException {
		return new JSONObject().put("paymentSeq", payment.get("paymentSeq")).put("purchaseToken", payment.opt("purchaseToken"))
				.put("itemSeq", payment.get("itemSeq")).put("marketItemId", payment.get("marketItemId"))
				.put("currency", payment.get("currency")).put("price", payment.get("price"));
	}

	/** A bulk is a JSON array of events (log SDK) or one event object (the IAP library's trace). */
	private JSONObject receiveLogs(String path, String body) throws JSONException {
		String text = body.trim();
		JSONArray events = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			logs.add(event);
			System.out.println("[log " + path + "] " + event.optString("logLevel") + " " + shorten(event.optString("body")));
		}
		return ok(new JSONObject());
	}

	private static JSONObject ok(Object result) throws JSONException {
		return new JSONObject().put("code", 0).put("result", result);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static String shorten(String text) {
		return text.length() > 200 ? text.substring(0, 200) + "..." : text;
	}

	private static final class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
