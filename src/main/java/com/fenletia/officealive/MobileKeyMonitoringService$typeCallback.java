/*
 * Tags stored in the app's callbackType; the refresh button in MobileKeyActivity sets enum_Startup
 * before calling applicationStartup.
 */
package com.fenletia.officealive;

public enum MobileKeyMonitoringService$typeCallback {
    enum_Startup,
    enum_EndpointUpdate,
    enum_UnregisterEndpoint,
}
