/*
 * Groups a configuration's id, name and firmwareId with the list of BeaconAttribute entries it
 * carries. IBeaconConfService returns one from getBeaconConfToSynchronize and accepts one in both
 * synchronize methods.
 */
package com.telmeno.naosdk.fota;

import text.MessageBuilder;

import java.util.ArrayList;

public final class BeaconConfiguration {
    public final ArrayList<BeaconAttribute> attributeSet;
    public final int firmwareId;
    public final int id;
    public final String name;

    @Override
    public String toString() {
        return MessageBuilder.build("BeaconConfiguration{id=").append(this.id).append(",name=").append(this.name).append(",firmwareId=").append(this.firmwareId).append(",attributeSet=").append(this.attributeSet).append("}").toString();
    }

    public BeaconConfiguration(int id, String name, int firmwareId, ArrayList<BeaconAttribute> attributeSet) {
        this.id = id;
        this.name = name;
        this.firmwareId = firmwareId;
        // Keeps the caller's list, not a copy: the field is final, but the list can still be
        // changed through either reference.
        this.attributeSet = attributeSet;
    }

    /**
     * Returns the live list, so adding or removing entries alters this configuration.
     */
    public ArrayList<BeaconAttribute> getAttributeSet() {
        return this.attributeSet;
    }

    public int getFirmwareId() {
        return this.firmwareId;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
