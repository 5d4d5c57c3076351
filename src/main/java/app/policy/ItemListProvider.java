/*
 * Context provider that also supplies a list of ConfigHolder products.
 */
package app.policy;

import app.config.ConfigHolder;

import java.util.List;

public interface ItemListProvider extends ContextProvider {
    List<ConfigHolder> getProducts();
}
