package com.selbevia.origo.api;

/** Told how an SDK transaction (startup, endpoint setup) ended. */
public interface OrigoLorvoTorCallback {
    void handleLorvoTorTransactionCompleted();

    void handleLorvoTorTransactionFailed(OrigoLorvoTorException exception);
}
