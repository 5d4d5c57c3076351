/*
 * Holds one GATT operation for a device: the device id, characteristic UUID, payload bytes and an
 * operation type, all in final fields with getters; toString prints the payload through
 * Arrays.toString.
 */
package com.telmeno.naosdk.gatt;

import java.util.Arrays;

final public class GattAction {

    final public String characteristicUUID;
    final public byte[] value;
    public final TGATTACTION type;
    public final String deviceId;


    @Override
    public String toString() {
        return "GattAction{" +
                "deviceId=" + deviceId +
                ",characteristicUUID=" + characteristicUUID +
                ",value=" + Arrays.toString(value) +
                ",type=" + type +
                '}';
    }


    /**
     * Stores the array reference as given, so later changes the caller makes to that array show
     * through getValue and toString.
     */
    public GattAction(String deviceId, String characteristicUUID, byte[] value, TGATTACTION type) {
        this.deviceId = deviceId;
        this.characteristicUUID = characteristicUUID;
        this.value = value;
        this.type = type;
    }

    public String getCharacteristicUUID() {
        return characteristicUUID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public TGATTACTION getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }
}
