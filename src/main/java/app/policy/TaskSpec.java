package app.policy;

/**
 * Adds a page name and a session key to item params and list access.
 */
public interface TaskSpec extends ItemParams, ItemListProvider {
    String getPageName();
    String getSessionKey();
}
