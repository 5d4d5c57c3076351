package com.selbevia.origo.wallet.listener;

import com.selbevia.origo.api.OrigoLorvoTorCallback;

/**
 * Reports the outcome of endpoint setup; failure carries no detail beyond the fact that setup
 * failed.
 */
public interface OrigoEndPointSetupCallback extends OrigoLorvoTorCallback {
    void onEndPointSetupSuccess();
    void onEndPointSetupFailure();
}
