package com.selbevia.origo.wallet.listener;

import com.selbevia.origo.api.OrigoLorvoTorCallback;
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse;

/**
 * Reports the outcome of endpoint setup; a failure whose cause is known comes with its status.
 */
public interface OrigoEndPointSetupCallback extends OrigoLorvoTorCallback {
    void onEndPointSetupSuccess();
    void onEndPointSetupFailure();

    /** Setup failed with the status in the response; unless overridden, told as onEndPointSetupFailure(). */
    default void onEndPointSetupFailure(OrigoEndpointSetupErrorResponse errorResponse) {
        onEndPointSetupFailure();
    }
}
