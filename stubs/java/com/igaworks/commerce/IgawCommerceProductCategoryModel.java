// Stand-in for the IGAWorks SDK's com.igaworks.commerce.IgawCommerceProductCategoryModel, a product's category.
package com.igaworks.commerce;

/**
 * Holds only the category string, which toString returns unchanged.
 */
public class IgawCommerceProductCategoryModel {

    private final String category;

    private IgawCommerceProductCategoryModel(String category) {
        this.category = category;
    }

    public static IgawCommerceProductCategoryModel create(String category) {
        return new IgawCommerceProductCategoryModel(category);
    }

    @Override
    public String toString() {
        return category;
    }
}
