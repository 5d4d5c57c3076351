package com.telmeno.naosdk.api;

/**
 * Advanced location object returned by getLastKnownLocation
 */
@SuppressWarnings("unused")
public final class LocationFix {
    
    /**
     * UTC time in milliseconds
     */
    public final long time;
    /**
     * Immediate position in the x axis (meters)
     */
    public final double x;
    /**
     * Immediate position in the y axis (meters)
     */
    public final double y;
    /**
     * Immediate position in the z axis (meters)
     */
    public final double z;
    /**
     * Accuracy of your current location
     */
    public final double hrzAccuracy;
    /**
     * User immediate heading (degrees)
     */
    public final double heading;
    /**
     * User speed
     */
    public final double speed;
    /**
     * True if the location is on the graph.
     */
    public final boolean isOnGraph;
    /**
     * True if the location is indoor.
     */
    public final boolean isIndoor;
    
    /**
     * Stores the values as given with no range checks, so an all-zero fix can be built;
     * NAOLocationHandle.getLastKnownLocation returns null for such a fix.
     */
    public LocationFix(
            long time,
            double x,
            double y,
            double z,
            double hrzAccuracy,
            double heading,
            double speed,
            boolean isOnGraph,
            boolean isIndoor) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
        this.hrzAccuracy = hrzAccuracy;
        this.heading = heading;
        this.speed = speed;
        this.isOnGraph = isOnGraph;
        this.isIndoor = isIndoor;
    }
    
    /**
     * time is UTC milliseconds, so 0 means the epoch and is one of the values read as unset.
     */
    public long getTime() {
        return time;
    }
    
    public double getX() {
        return x;
    }
    
    public double getY() {
        return y;
    }
    
    public double getZ() {
        return z;
    }
    
    public double getHrzAccuracy() {
        return hrzAccuracy;
    }
    
    public double getHeading() {
        return heading;
    }
    
    /**
     * isOnGraph and isIndoor both false is still a usable fix when any coordinate, time, heading
     * or accuracy is non-zero.
     */
    public boolean getIsOnGraph() {
        return isOnGraph;
    }
    
    public boolean getIsIndoor() {
        return isIndoor;
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "LocationFix{" +
                "time=" + time +
                ",x=" + x +
                ",y=" + y +
                ",z=" + z +
                ",hrzAccuracy=" + hrzAccuracy +
                ",heading=" + heading +
                ",speed=" + speed +
                ",isOnGraph=" + isOnGraph +
                ",isIndoor=" + isIndoor +
                "}";
    }
}
