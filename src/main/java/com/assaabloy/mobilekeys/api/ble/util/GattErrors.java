/*
 * Static lookups that turn the integers reported by BluetoothGatt callbacks into log text:
 * operation status, connection-change status, profile connection state and connection priority.
 * Each lookup falls back to a label plus the raw number, so an unknown value is still logged
 * rather than failing.
 */
package com.assaabloy.mobilekeys.api.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

/** Readable names of GATT statuses, connection states and connection priorities, for the logs. */
public final class GattErrors {
    private GattErrors() {
    }

    /**
     * Used for the status of GATT operations. The status of a connection change goes through
     * gattConnectionStatusToMessage instead.
     */
    public static String gattStatusToMessage(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS: return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED: return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED: return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION: return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED: return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET: return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH: return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION: return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED: return "GATT_CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE: return "GATT_FAILURE";
            default: return "GATT status " + status;
        }
    }

    /** The status of a connection state change: the link layer's reason when it is not success. */
    public static String gattConnectionStatusToMessage(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS: return "success";
            // The numbers that have no platform constant are matched literally against the texts
            // given here.
            case 8: return "connection timeout";
            case 19: return "terminated by peer";
            case 22: return "terminated by local host";
            case 62: return "failed to establish";
            case 133: return "GATT error";
            // Example: 5 has no case, so it prints "connection status 5".
            default: return "connection status " + status;
        }
    }

    public static String connectionStateToString(int state) {
        switch (state) {
            // The values are BluetoothProfile states, as delivered to onConnectionStateChange.
            case BluetoothProfile.STATE_DISCONNECTED: return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING: return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED: return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING: return "DISCONNECTING";
            default: return "state " + state;
        }
    }

    /**
     * Takes the values passed to requestConnectionPriority.
     */
    public static String connectionPriorityToString(int priority) {
        switch (priority) {
            case BluetoothGatt.CONNECTION_PRIORITY_BALANCED: return "BALANCED";
            case BluetoothGatt.CONNECTION_PRIORITY_HIGH: return "HIGH";
            case BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER: return "LOW_POWER";
            // Example: 9 prints "priority 9".
            default: return "priority " + priority;
        }
    }
}
