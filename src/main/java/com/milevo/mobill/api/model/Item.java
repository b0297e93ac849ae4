/*
 * Holds an item's id, currency and price and renders them as JSON.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.milevo.mobill.api.core.INEItem;

/**
 * Defines IAP product information.
 * 
 *
 */
public class Item implements INEItem {
	private static final long serialVersionUID = 1L;

	/**
	 * Serialized as "itemSeq", so new Item(5, "USD", 0.99f).toString() gives
	 * {"itemSeq":5,"currency":"USD","price":0.99}.
	 */
	@SerializedName("itemSeq")
	private long itemId;

	@SerializedName("currency")
	private String currency;

	@SerializedName("price")
	private float price;

	public Item(long itemId, String currency, float price) {
		this.itemId = itemId;
		this.currency = currency;
		this.price = price;
	}

	@Override
	public long getItemId() {
		return itemId;
	}

	@Override
	public String getCurrency() {
		return currency;
	}

	@Override
	public float getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this, Item.class);
	}
}
