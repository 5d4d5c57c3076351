package app.support;

/**
 * Owner of the significant-motion sensor and its motion timer.
 */
public interface SensorCallback {
}
