package com.milevo.mobill.api.model;

/**
 * Table and column names of the local database, with each column's SQL type. The purchase log
 * columns are declared in the order PurchaseLogDbHelper creates them, which is the order
 * PurchaseLogDaoImpl.fromCursor reads them by index.
 */
public enum DBScheme {
	tablename("purchase_log", "TABLE"),
	primarykey("primarykey", "INTEGER"),
	paymentseq("paymentseq", "TEXT"),
	receipt("receipt", "TEXT"),
	signature("signature", "TEXT"),
	marketitemid("marketitemid", "TEXT"),
	useridentifier("useridentifier", "TEXT"),
	markettype("markettype", "TEXT"),
	status("status", "TEXT"),
	purchasetime("purchasetime", "INTEGER"),

	table_activeSearchUnconsume("active_search_unconsume", "TABLE"),
	activeSearchUnconsume_appId("appId", "INTEGER"),
	activeSearchUnconsume_userId("userId", "TEXT"),
	activeSearchUnconsume_activeYn("activeYn", "TEXT");

	private final String name;
	private final String type;

	DBScheme(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
