package com.assaabloy.mobilekeys.api;

/** A transaction callback that is also told of each step (key updates, unregistering). */
public interface MobileKeysProgressCallback extends MobileKeysCallback {
    void handleLorvoTorTransactionProgress(ProgressEvent progressEvent);
}
