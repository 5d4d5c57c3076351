package app.policy;

/**
 * Item params that also expose a link name.
 */
public interface KeyProvider extends ItemParams {
    String getLinkName();
}
