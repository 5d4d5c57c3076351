/*
 * Contract that combines PairSource and ItemListProvider and adds no members of its own.
 */
package app.policy;

public interface CombinedParams extends PairSource, ItemListProvider {
}
