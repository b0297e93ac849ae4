/*
 * Records one purchase: its payment sequence, receipt, signature, market, market item, user
 * session, status and time. Two constructors take the market from InAppConfigurationManager's
 * current setting, and the third builds a log from plain values, with the market given as a name.
 * The status checks and getStatusString read status, which every constructor sets from its
 * argument.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppMarket;

public class PurchaseLog {
	/**
	 * Stays 0 unless it is given to the third constructor or to setPrimaryKey.
	 */
	private int primaryKey;
	private String paymentSeq;
	private String receipt;
	private String signature;
	private InAppMarket market;
	private String marketItemId;
	private UserSession userSession;

	private PurchaseStatus status;
	private long purchaseTime;

	public PurchaseLog(String paymentSeq, PurchaseStatus status) {
		// The market is read at construction, so the log keeps the market configured at that
		// moment even if the setting changes later.
		this.market = InAppConfigurationManager.getInstance().getMarket();
		this.paymentSeq = paymentSeq;
		this.status = status;
	}

	public PurchaseLog(String paymentSeq, String marketItemId, UserSession userSession, String receipt,
			String signature, PurchaseStatus status, long purchaseTime) {
		this.market = InAppConfigurationManager.getInstance().getMarket();
		this.paymentSeq = paymentSeq;
		this.marketItemId = marketItemId;
		this.userSession = userSession;
		this.receipt = receipt;
		this.signature = signature;
		this.status = status;
		this.purchaseTime = purchaseTime;
	}

	/**
	 * marketName is turned into a market by InAppMarket.getValue rather than read from
	 * configuration.
	 */
	public PurchaseLog(int primaryKey, String paymentSeq, String receipt, String signature, String marketName,
			String marketItemId, UserSession userSession, PurchaseStatus status, long purchaseTime) {
		this.primaryKey = primaryKey;
		this.paymentSeq = paymentSeq;
		this.receipt = receipt;
		this.signature = signature;
		this.market = InAppMarket.getValue(marketName);
		this.marketItemId = marketItemId;
		this.userSession = userSession;
		this.status = status;
		this.purchaseTime = purchaseTime;
	}

	public boolean isPurchased() {
		// status must not be null: equals is called on it, so a null status throws
		// NullPointerException, and the same holds for isConsumed and the switch in
		// getStatusString.
		return status.equals(PurchaseStatus.PURCHASED);
	}

	public String getStatusString() {
		// Only CONSUMED and PURCHASED have names here; any other status yields "unknown status".
		switch (status) {
		case CONSUMED:
			return "PurchaseStatus.CONSUMED";
		case PURCHASED:
			return "PurchaseStatus.PURCHASED";
		default:
			return "unknown status";
		}
	}

	public boolean isConsumed() {
		return status.equals(PurchaseStatus.CONSUMED);
	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getPaymentSeq() {
		return paymentSeq;
	}

	public void setPaymentSeq(String paymentSeq) {
		this.paymentSeq = paymentSeq;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getSignature() {
		return signature;
	}

	public InAppMarket getMarket() {
		return market;
	}

	public PurchaseStatus getStatus() {
		return status;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public String getMarketItemId() {
		return marketItemId;
	}

	public void setMarketItemId(String marketItemId) {
		this.marketItemId = marketItemId;
	}

	public void setStatus(PurchaseStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Gson writes the nested userSession as an object and leaves out null fields, such as
		// receipt and signature when the first constructor was used.
		return new Gson().toJson(this);
	}

}
