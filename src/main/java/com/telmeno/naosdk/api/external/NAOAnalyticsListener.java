package com.telmeno.naosdk.api.external;

/** Analytics handle listener: errors only. */
public interface NAOAnalyticsListener extends NAOErrorListener {
}
