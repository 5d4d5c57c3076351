package com.assaabloy.mobilekeys.api.ble.util;

import java.util.UUID;

/** The GATT service a reader advertises for one lock service code, and the characteristic the session runs on. */
public final class UuidPair {
    public final UUID serviceUuid;
    public final UUID characteristicUuid;

    public UuidPair(UUID serviceUuid, UUID characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }
}
