package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase, read from the INAPP_PURCHASE_DATA JSON and its signature. The JSON and signature are
 * kept as they came, because the server verifies them.
 */
public class Purchase {
  private final String itemType;
  private final String originalJson;
  private final String signature;
  private final String sku;
  private final String developerPayload;
  private final String token;

  /**
   * Throws JSONException when jsonPurchaseInfo is not a JSON object.
   */
  public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
    this.itemType = itemType;
    this.originalJson = jsonPurchaseInfo;
    this.signature = signature;
    JSONObject o = new JSONObject(jsonPurchaseInfo);
    this.sku = o.optString("productId");
    this.developerPayload = o.optString("developerPayload");
    // Older answers name the token "token", later ones "purchaseToken".
    this.token = o.optString("token", o.optString("purchaseToken"));
  }

  public String getSku() {
    return sku;
  }

  public String getDeveloperPayload() {
    return developerPayload;
  }

  public String getToken() {
    return token;
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getSignature() {
    return signature;
  }

  @Override
  public String toString() {
    return "PurchaseInfo(type:" + itemType + "):" + originalJson;
  }
}
