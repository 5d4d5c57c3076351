/*
 * Item parameter contract that adds a search keyword accessor.
 */
package app.policy;

public interface ProductParams extends ItemParams {

    /**
     * search keyword
     */
    String getKeyword();
}
