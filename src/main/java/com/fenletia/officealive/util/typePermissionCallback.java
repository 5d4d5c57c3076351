/*
 * Four constants naming app permission, GPS services, Bluetooth or none.
 */
package com.fenletia.officealive.util;

public enum typePermissionCallback {
    enum_AppPermission,
    enum_GPSServices,
    enum_Bluetooth,
    enum_None
}
