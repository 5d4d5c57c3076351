/*
 * Holds the process's single endpoint and, optionally, its reader connection controller in one
 * shared instance. Every read and write synchronizes on that instance. The getters throw
 * IllegalStateException until initialize has set their value, so initialize has to run first.
 */
package com.assaabloy.mobilekeys.api;

/** Holds the process's one endpoint once it is initialized. */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys lorvoTor;

    private ReaderConnectionController readerConnectionController;

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /**
     * Sets only the endpoint; a controller from an earlier two-argument call is kept.
     */
    public synchronized void initialize(MobileKeys lorvoTor) {
        this.lorvoTor = lorvoTor;
    }

    /** The reader scanning of the endpoint, where the application has one (BLE / NFC readers). */
    public synchronized void initialize(MobileKeys lorvoTor, ReaderConnectionController readerConnectionController) {
        this.lorvoTor = lorvoTor;
        this.readerConnectionController = readerConnectionController;
    }

    public synchronized ReaderConnectionController getReaderConnectionController() {
        if (readerConnectionController == null) {
            throw new IllegalStateException("MobileKeysApi has no reader connection controller");
        }
        return readerConnectionController;
    }

    /**
     * Lets callers check for an endpoint without risking the exception getLorvoTor throws.
     */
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
