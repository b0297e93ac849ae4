/*
 * Mutable record of one payment, with its app, item and market ids, sequence, price, currency and
 * status, filled in through setters and rendered as JSON by Gson.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;

public class Payment {
	private long appSeq;
	private String itemId;
	private String marketAppId;

	private String paymentSeq;

	private String marketItemId;
	private String currency;
	private float price;

	private PaymentStatus status;

	/**
	 * Used when Gson rebuilds a Payment from JSON; fields absent from the JSON keep these
	 * defaults: status null, appSeq 0, price 0.
	 */
	public Payment() {
	}

	public Payment(long appSeq) {
		this.appSeq = appSeq;
		// Only this constructor starts status at INIT.
		this.status = PaymentStatus.INIT;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getMarketAppId() {
		return marketAppId;
	}

	public void setMarketAppId(String marketAppId) {
		this.marketAppId = marketAppId;
	}

	public long getAppSeq() {
		return appSeq;
	}

	public void setAppSeq(long appSeq) {
		this.appSeq = appSeq;
	}

	public String getPaymentSeq() {
		return paymentSeq;
	}

	public void setPaymentSeq(String paymentSeq) {
		this.paymentSeq = paymentSeq;
	}

	public String getMarketItemId() {
		return marketItemId;
	}

	public void setMarketItemId(String marketItemId) {
		this.marketItemId = marketItemId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setStatus(PaymentStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Gson skips null fields by default, so new Payment(7).toString() gives
		// {"appSeq":7,"price":0.0,"status":"INIT"}.
		return new Gson().toJson(this, Payment.class);
	}

	/**
	 * Written by name in JSON; Payment has a setter for status but no getter, so outside this
	 * class the status shows up only in toString.
	 */
	public enum PaymentStatus {
		INIT,
		RESERVED,
		PURCHASED,
		CONSUMED,
		VERIFIED_SIGNATURE,
		VERIFIED_RECEIPT
	}
}
