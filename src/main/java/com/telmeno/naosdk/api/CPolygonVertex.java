package com.telmeno.naosdk.api;

/**
 * One vertex of a geofence polygon (CGeofencePolygon), in the site's coordinates.
 */
public final class CPolygonVertex {
    public final double x;
    public final double y;

    public CPolygonVertex(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
