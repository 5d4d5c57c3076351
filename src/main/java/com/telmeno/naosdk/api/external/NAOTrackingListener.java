/*
 * Tracking listener that, besides errors, hears when a delivery has completed.
 */
package com.telmeno.naosdk.api.external;

/** Tracking handle listener. */
public interface NAOTrackingListener extends NAOErrorListener {
    void onDeliveryCompleted();
}
