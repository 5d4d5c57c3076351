package com.telmeno.naosdk.api.external;

/** Alert callbacks of NAOGeofencingHandle. */
public interface NAOGeofencingListener extends NAOErrorListener {
    void onFireNaoAlert(NaoAlert alert);
}
