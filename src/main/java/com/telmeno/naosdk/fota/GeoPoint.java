/*
 * Immutable point with a double latitude, a double longitude and a short altitude, set in the
 * constructor and read through fields, getters or toString.
 */
package com.telmeno.naosdk.fota;


import text.MessageBuilder;

public final class GeoPoint {
    public final short alt;
    public final double lat;
    public final double lng;

    @Override
    public String toString() {
        return MessageBuilder.build("GeoPoint{lat=").append(this.lat).append(",lng=").append(this.lng).append(",alt=").append(this.alt).append("}").toString();
    }

    public GeoPoint(double lat, double lng, short alt) {
        this.lat = lat;
        this.lng = lng;
        // alt is a short, so it holds only -32768 to 32767; a value from a wider type must be
        // narrowed before it is passed in.
        this.alt = alt;
    }

    public short getAlt() {
        return this.alt;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }
}
