package com.selbevia.origo.api;

/** A transaction callback also told of each step (endpoint update, unregistering). */
public interface OrigoLorvoTorProgressCallback extends OrigoLorvoTorCallback {
    void handleLorvoTorTransactionProgress();
}
