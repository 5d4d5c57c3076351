package app.policy;

/**
 * Item params that also expose a telephone number.
 */
public interface DeviceIdProvider extends ItemParams {
    String getTel();
}
