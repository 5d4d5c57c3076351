package app.policy;

/**
 * Adds a pay method name and an order number to item params and list access.
 */
public interface TaskSpec extends ItemParams, ItemListProvider {
    String getPayMethodName();
    String getOrderNumber();
}
