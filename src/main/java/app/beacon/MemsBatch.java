package app.beacon;

import java.util.Vector;

/**
 * Motion samples gathered between two deliveries of the MEMS sensor, with which kinds of readings
 * they hold.
 */
public final class MemsBatch {
    public final Vector<MotionSample> samples = new Vector<>();
    public boolean hasAccel;
    public boolean hasGravity;
    public boolean hasLinearAccel;
    public boolean hasMagnet;
    public boolean hasRotation;
}
