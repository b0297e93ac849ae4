package com.milevo.mobill.api.model;

/**
 * State of a local purchase log. Stored in the database by name().
 */
public enum PurchaseStatus {
	PURCHASED,
	CONSUMED
}
