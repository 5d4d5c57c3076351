package com.telmeno.naosdk.fota;

import text.MessageBuilder;

/**
 * A beacon-configuration mission of the site, as downloaded from the cloud.
 */
public final class BeaconConfMission {
    public final int id;
    public final String name;

    @Override
    public String toString() {
        return MessageBuilder.build("BeaconConfMission{id=").append(this.id).append(",name=").append(this.name).append("}").toString();
    }

    public BeaconConfMission(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
