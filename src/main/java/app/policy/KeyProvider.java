package app.policy;

/**
 * Item params that also expose a key string.
 */
public interface KeyProvider extends ItemParams {
    String getKey();
}
