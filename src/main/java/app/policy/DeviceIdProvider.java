package app.policy;

/**
 * Item params that also expose a device id string.
 */
public interface DeviceIdProvider extends ItemParams {
    String getDeviceId();
}
