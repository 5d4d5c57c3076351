package com.assaabloy.mobilekeys.api.ble;

/** A BLE device known by its address and advertised name. */
public class Device {
    private final String name;
    private final String address;

    public Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }
}
