/*
 * Immutable configuration entry for one sensor, pairing an id and a TSENSORTYPE with two int
 * delays; the fields are public and final, each getter returns its field, and toString lists all
 * four.
 */
package com.telmeno.naosdk.api;

/**
 * Configuration parameter of a sensor
 */
@SuppressWarnings("unused")
public final class SensorConfigParam {

    public final long id;
    /**
     * sensors types
     */
    public final TSENSORTYPE type;
    public final int delayUp;
    public final int delayDown;
    
    /**
     * Values are stored unchecked, so a null type or a negative delay is kept as given.
     */
    public SensorConfigParam(
            long id,
            TSENSORTYPE type,
            int delayUp,
            int delayDown) {
        this.id = id;
        this.type = type;
        this.delayUp = delayUp;
        this.delayDown = delayDown;
    }
    
    public long getId() {
        return id;
    }
    
    public TSENSORTYPE getType() {
        return type;
    }
    
    public int getDelayUp() {
        return delayUp;
    }
    
    public int getDelayDown() {
        return delayDown;
    }
    
    @Override
    public String toString() {
        return "SensorConfigParam{" +
                "id=" + id +
                ",type=" + type +
                ",delayUp=" + delayUp +
                ",delayDown=" + delayDown +
                "}";
    }
}
