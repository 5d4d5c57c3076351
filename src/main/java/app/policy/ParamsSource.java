/*
 * Extends ItemParams with product name, category name and price, each returned as a string.
 */
package app.policy;

public interface ParamsSource extends ItemParams {

    String getProductName();
    String getProductCategoryName();
    String getProductPrice();
}
