/*
 * Immutable beacon record shaped like Beacon, with two differences: babid is an int rather than a
 * long, and it adds an int confId. Values go in through the constructor and come out through the
 * public fields, the getters and toString.
 */
package com.telmeno.naosdk.fota;


import text.MessageBuilder;

public final class BeaconFota {
    public final int babid;
    public final int confId;
    public final int id;
    public final String label;
    public final String macAddress;
    public final int number;

    @Override
    public String toString() {
        return MessageBuilder.build("BeaconFota{id=").append(this.id).append(",macAddress=").append(this.macAddress).append(",babid=").append(this.babid).append(",label=").append(this.label).append(",number=").append(this.number).append(",confId=").append(this.confId).append("}").toString();
    }

    public BeaconFota(int id, String macAddress, int babid, String label, int number, int confId) {
        this.id = id;
        this.macAddress = macAddress;
        // babid is an int here, while Beacon.factoryBabid is a long. Copying one into the other
        // needs a narrowing cast, which keeps only the low 32 bits.
        this.babid = babid;
        this.label = label;
        this.number = number;
        this.confId = confId;
    }

    public int getBabid() {
        return this.babid;
    }

    public int getConfId() {
        return this.confId;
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
