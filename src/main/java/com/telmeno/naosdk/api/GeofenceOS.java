package com.telmeno.naosdk.api;

/**
 * This class defines a geofence which will be registered in the lowest platform such as OS.
 */
public final class GeofenceOS {
    public final int siteId;
    public final String name;
    public final String code;
    /**
     * Coordinates are floats, which hold about 7 significant digits. For a value between 64 and
     * 128 degrees, the gap between neighbouring floats is 2^-17, about 7.6e-6 degrees.
     */
    public final float lat;
    public final float lon;
    public final int radius;
    public final int locationTimeout;

    /**
     * Fields appear in declaration order, comma-separated without spaces, and a null name or code
     * prints as "null".
     */
    @Override
    public String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("GeofenceOS");
        sb.append("{");
        sb.append("siteId").append("=").append(siteId).append(",");
        sb.append("name").append("=").append(name).append(",");
        sb.append("code").append("=").append(code).append(",");
        sb.append("lat").append("=").append(lat).append(",");
        sb.append("lon").append("=").append(lon).append(",");
        sb.append("radius").append("=").append(radius).append(",");
        sb.append("locationTimeout").append("=").append(locationTimeout);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Values are stored as given. Nothing checks lat, lon, radius or locationTimeout, so negative
     * or out-of-range numbers pass straight through to the getters.
     */
    public GeofenceOS(
            int siteId,
            String name,
            String code,
            float lat,
            float lon,
            int radius,
            int locationTimeout) {
        this.siteId = siteId;
        this.name = name;
        this.code = code;
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
        this.locationTimeout = locationTimeout;
    }

    /**
     * Gets site id of the geofence
     * @return Site Id
     */
    public int getSiteId() {
        return siteId;
    }

    /**
     * Gets site name of the geofence
     * @return Site Name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets site code of the gefence
     * @return Site Code
     */
    public String getCode() {
        return code;
    }

    /**
     * Gets latitude of center point
     * @return Latitude
     */
    public float getLat() {
        return lat;
    }

    /**
     * Gets longitude of center point
     * @return Longitude
     */
    public float getLon() {
        return lon;
    }

    /**
     * Gets radius of geofence
     * @return Radius
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Gets the timeout for getting location of the device.
     * @return Timeout
     */
    public int getLocationTimeout() {
        return locationTimeout;
    }
}
