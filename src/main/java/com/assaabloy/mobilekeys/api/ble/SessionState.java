package com.assaabloy.mobilekeys.api.ble;

/** States of a BLE session with a reader. */
public enum SessionState {
    CLOSED,
    CONNECTED,
    REQUEST_CONNECTION_PRIORITY,
    REQUESTING_MTU_UPDATE,
    SUBSCRIBED,
    TRANSMIT,
    RECEIVE,
    UNSUBSCRIBED,
    TIMEOUT,
    DISCONNECTED
}
