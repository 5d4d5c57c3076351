package com.telmeno.naosdk.api.external;

/** Beacon reporting handle listener: errors only. */
public interface NAOBeaconReportingListener extends NAOErrorListener {
}
