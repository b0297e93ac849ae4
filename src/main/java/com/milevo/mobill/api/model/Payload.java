/*
 * Describes one purchase attempt, with its payment sequence, user session, optional price details
 * and creation time, and renders itself as JSON.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;

public class Payload {
	private String paymentSeq;
	private UserSession userSession;

	private long requestTime;

	private String price;
	private long priceMicros;
	private String currency;

	/**
	 * Lets Gson build instances; requestTime then holds whatever the JSON gives, or 0.
	 */
	@SuppressWarnings("unused")
	private Payload() {
	}

	public Payload(String paymentSeq, UserSession userSession) {
		this.paymentSeq = paymentSeq;
		this.userSession = userSession;

		// requestTime is fixed once, at creation, and the longer constructor chains here, so it
		// gets a time too.
		setRequestTime();
	}

	/**
	 * With the two-argument constructor, price, priceMicros and currency stay null, 0 and null.
	 */
	public Payload(String paymentSeq, String price, long priceMicros, String currency, UserSession userSession) {
		this(paymentSeq, userSession);
		this.price = price;
		this.priceMicros = priceMicros;
		this.currency = currency;
	}

	private void setRequestTime() {
		requestTime = System.currentTimeMillis();
	}

	public String getPaymentSeq() {
		return paymentSeq;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceMicros() {
		return priceMicros;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this, Payload.class);
	}
}
