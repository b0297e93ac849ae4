package com.milevo.mobill.api.google.service;

import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and item details from one IabHelper.queryInventory, each keyed by SKU in the order received.
 */
public class Inventory {
  private final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
  private final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

  Inventory() {
  }

  /**
   * Returns null when there are no details for the SKU.
   */
  public SkuDetails getSkuDetails(String sku) {
    return skuMap.get(sku);
  }

  public boolean hasDetails(String sku) {
    return skuMap.containsKey(sku);
  }

  public List<Purchase> getAllPurchases() {
    return new ArrayList<Purchase>(purchaseMap.values());
  }

  List<String> getAllOwnedSkus() {
    return new ArrayList<String>(purchaseMap.keySet());
  }

  void addSkuDetails(SkuDetails d) {
    skuMap.put(d.getSku(), d);
  }

  void addPurchase(Purchase p) {
    purchaseMap.put(p.getSku(), p);
  }
}
