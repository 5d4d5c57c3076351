package com.assaabloy.mobilekeys.api;

/** Result of one asynchronous mobile-key transaction. */
public interface MobileKeysCallback {
    void handleLorvoTorTransactionCompleted();

    void handleLorvoTorTransactionFailed(MobileKeysException exception);
}
