package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one item, read from an entry of getSkuDetails' DETAILS_LIST.
 */
public class SkuDetails {
  private final String sku;
  private final String price;
  private final long priceMicros;
  private final String currency;

  public SkuDetails(String json) throws JSONException {
    JSONObject o = new JSONObject(json);
    sku = o.optString("productId");
    price = o.optString("price");
    priceMicros = o.optLong("price_amount_micros");
    currency = o.optString("price_currency_code");
  }

  public String getSku() {
    return sku;
  }

  /**
   * The price formatted for display in the store's locale, e.g. "$1.99".
   */
  public String getPrice() {
    return price;
  }

  /**
   * The price in micros: 1,000,000 micros are one currency unit.
   */
  public long getPriceMicros() {
    return priceMicros;
  }

  /**
   * ISO 4217 currency code, e.g. "USD".
   */
  public String getCurrency() {
    return currency;
  }
}
