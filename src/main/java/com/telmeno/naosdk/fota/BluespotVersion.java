/*
 * Immutable holder of the firmware version string read from a beacon; toString renders it as
 * BluespotVersion{firmwareVersion=…} through MessageBuilder.
 */
package com.telmeno.naosdk.fota;

import text.MessageBuilder;

/**
 * Firmware version read from a beacon.
 */
public final class BluespotVersion {
    public final String firmwareVersion;

    @Override
    public String toString() {
        return MessageBuilder.build("BluespotVersion{firmwareVersion=").append(this.firmwareVersion).append("}").toString();
    }

    public BluespotVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
