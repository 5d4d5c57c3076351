/*
 * Reference holder that pairs a NAOGeofenceData with its ordered list of CPolygonVertex points.
 * Both fields are public final and also exposed through getters, and toString renders the two
 * together.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOGeofenceData;

import java.util.ArrayList;

/**
 * Complete Geofence definition
 */
public final class CGeofencePolygon {
    public final NAOGeofenceData geofenceData;
    public final ArrayList<CPolygonVertex> vertices;

    @Override
    public String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("CGeofencePolygon");
        sb.append("{");
        sb.append("geofenceData").append("=").append(geofenceData).append(",");
        sb.append("vertices").append("=").append(vertices);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Stores the given list object itself, not a copy, so later changes made through the caller's
     * reference show up in vertices.
     */
    public CGeofencePolygon(
            NAOGeofenceData geofenceData,
            ArrayList<CPolygonVertex> vertices) {
        this.geofenceData = geofenceData;
        this.vertices = vertices;
    }

    public NAOGeofenceData getGeofenceData() {
        return geofenceData;
    }

    public ArrayList<CPolygonVertex> getVertices() {
        return vertices;
    }
}
