package app.policy;

public interface ProductParams extends ItemParams {

    /**
     * sku
     */
    String getSku();
}
