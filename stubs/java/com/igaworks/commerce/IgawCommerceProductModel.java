// Stand-in for the IGAWorks SDK's com.igaworks.commerce.IgawCommerceProductModel, a product in a purchase event.
package com.igaworks.commerce;

import java.util.Map;

/**
 * Keeps the create arguments in final fields with no getters, so toString is the only way they
 * come back out.
 */
public class IgawCommerceProductModel {

    private final String productId;
    private final String productName;
    private final double price;
    private final double discount;
    private final int quantity;
    private final IgawCommerce.Currency currency;
    private final IgawCommerceProductCategoryModel category;

    private IgawCommerceProductModel(String productId, String productName, double price, double discount, int quantity,
                                     IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.discount = discount;
        this.quantity = quantity;
        this.currency = currency;
        this.category = category;
    }

    /**
     * extraAttrs are not kept.
     */
    public static IgawCommerceProductModel create(String productId, String productName, double price, double discount,
                                                  int quantity, IgawCommerce.Currency currency,
                                                  IgawCommerceProductCategoryModel category,
                                                  Map<String, String> extraAttrs) {
        return new IgawCommerceProductModel(productId, productName, price, discount, quantity, currency, category);
    }

    @Override
    public String toString() {
        // For example, p1, Sword, weapon, 2, 1000 and KR_KRW give "p1 (Sword, weapon) 2 x 1000.0
        // KR_KRW, discount 0.0".
        return productId + " (" + productName + ", " + category + ") " + quantity + " x " + price + " " + currency
                + ", discount " + discount;
    }
}
