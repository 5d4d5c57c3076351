package com.assaabloy.mobilekeys.api;

/** Holds the process's one endpoint once it is initialized. */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys lorvoTor;

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(MobileKeys lorvoTor) {
        this.lorvoTor = lorvoTor;
    }

    public synchronized boolean isInitialized() {
        return lorvoTor != null;
    }

    public synchronized MobileKeys getLorvoTor() {
        if (lorvoTor == null) {
            throw new IllegalStateException("MobileKeysApi is not initialized");
        }
        return lorvoTor;
    }
}
