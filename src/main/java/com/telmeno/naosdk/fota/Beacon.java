/*
 * Immutable record of one beacon: an int id, a MAC address string, a long factoryBabid, a label
 * and a number, all set only in the constructor. IBeaconConfService passes lists of these across
 * the native boundary, as in getBeaconsFromMission and synchronizeBeaconListWithConf.
 */
package com.telmeno.naosdk.fota;


import text.MessageBuilder;

public final class Beacon {
    public final long factoryBabid;
    public final int id;
    public final String label;
    public final String macAddress;
    public final int number;

    @Override
    public String toString() {
        return MessageBuilder.build("Beacon{id=").append(this.id).append(",macAddress=").append(this.macAddress).append(",factoryBabid=").append(this.factoryBabid).append(",label=").append(this.label).append(",number=").append(this.number).append("}").toString();
    }

    /**
     * Stores the arguments as given, with no checks; a null label or macAddress is kept as null.
     */
    public Beacon(int id, String macAddress, long factoryBabid, String label, int number) {
        this.id = id;
        this.macAddress = macAddress;
        this.factoryBabid = factoryBabid;
        this.label = label;
        this.number = number;
    }

    public long getFactoryBabid() {
        return this.factoryBabid;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public int getNumber() {
        return this.number;
    }
}
