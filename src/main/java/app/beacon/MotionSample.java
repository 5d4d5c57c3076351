/*
 * Holds one timestamped snapshot of motion-sensor readings: six three-element float arrays plus
 * heading, accuracy and confidence.
 */
package app.beacon;

public final class MotionSample {
    public long timestamp;

    public float[] accel;
    public float[] gyro;
    public float[] magnet;
    public float[] gravity;
    public float[] linearAccel;
    public float[] rotation;

    public float heading;
    public float accuracy;
    public float confidence;

    /**
     * The arrays start zero-filled, so every field can be read before the first update.
     */
    public MotionSample() {
        this.timestamp = 0;

        this.accel = new float[3];
        this.gyro = new float[3];
        this.magnet = new float[3];
        this.gravity = new float[3];
        this.linearAccel = new float[3];
        this.rotation = new float[3];

        this.heading = 0;
        this.accuracy = 0;
        this.confidence = 0;
    }

    /**
     * Each array is cloned, so changing the copy never alters the source; the source arrays must
     * be non-null.
     */
    public MotionSample(MotionSample argvSensor) {
        this.timestamp = argvSensor.timestamp;

        this.accel = argvSensor.accel.clone();
        this.gyro = argvSensor.gyro.clone();
        this.magnet = argvSensor.magnet.clone();
        this.gravity = argvSensor.gravity.clone();
        this.linearAccel = argvSensor.linearAccel.clone();
        this.rotation = argvSensor.rotation.clone();

        this.heading = argvSensor.heading;
        this.accuracy = argvSensor.accuracy;
        this.confidence = argvSensor.confidence;
    }
}
