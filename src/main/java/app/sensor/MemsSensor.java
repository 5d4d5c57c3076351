/*
 * Collects motion sensor events into samples and hands the observer one binary batch about every
 * second of event time. startSampling allocates the working buffers, registers the listener for
 * the accelerometer, gravity, linear acceleration, rotation vector and, under a mode condition,
 * the gyroscope, and moves status from 1 to 2; stopSampling unregisters and returns status to 1.
 * onSensorChanged updates a single current reading under the object's lock and copies it into the
 * batch whenever the event timestamp advances. Once per period it serializes the batch, notifies
 * the observer, records the delivery interval and starts a new batch.
 */
package app.sensor;

import app.beacon.MemsBatch;
import app.beacon.MotionSample;
import app.beacon.SensorWorker;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public final class MemsSensor extends SensorWorker implements SensorEventListener {

    /**
     * Batch period in seconds, compared against nanosecond event timestamps by scaling with 10^9.
     */
    private static final double TIMEOUT = 1.0;

    public SensorManager sensorManager = null;
    public List sensorList;
    public MotionSample reading;
    public MemsBatch batch;
    public float[] accelValues;
    public float[] rawValues;
    public float[] rotationMatrix;
    public float[] inclinationMatrix;
    public float[] orientation;
    /**
     * Surface rotation constant from 0 to 3, read on each event while sampling; it is used to
     * remap axes and to add 90-degree steps to headings.
     */
    public int displayRotation;

    /**
     * baseTimestamp and baseMillis pair the first event's nanosecond timestamp with the wall
     * clock, so later event times convert to wall-clock milliseconds.
     */
    public long baseTimestamp;
    public long baseMillis;
    public boolean firstEvent;
    /**
     * Timestamp of the event that last began a sample; 0 means no sample has begun yet.
     */
    public long lastTimestamp;

    public long lastSendTs;

    /**
     * Stays true once set, so later starts register the gyroscope regardless of mode.
     */
    public boolean gyroAllowed = false;

    public MemsSensor(ContextWrapper sensorContext, ISensorObserver observer) {
        tag = "[Mems]";
        this.observer = observer;
        worker = new Thread(this);
        worker.setName("MS_Thread");
        worker.start();
        // The worker thread is already running when status is set; -1 marks a missing context and
        // makes startSampling refuse.
        if (sensorContext == null) {
            status = -1;
        } else {
            context = sensorContext;
            status = 1;
        }
    }

    public final void registerSensor(Sensor sensor) {
        Log.restricted(MemsSensor.class.getName(), "registerSensor: " + sensor.getName());
        // Every sensor shares this listener, so all event types arrive in onSensorChanged at the
        // game-level rate.
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event == null)
            return;
        // The first event after startSampling anchors both the send timer and the time base.
        if (firstEvent) {
            lastSendTs = event.timestamp;
            firstEvent = false;
            baseTimestamp = lastSendTs;
            baseMillis = System.currentTimeMillis();
        }

        // Locks the same monitor as the unregister in stopSampling, so a stop cannot run while a
        // reading is being updated.
        synchronized (this) {
            if (reading != null && batch != null) {

                // An event with a newer timestamp closes the current sample: the reading is copied
                // into the batch and linearAccel is cleared, while events sharing a timestamp keep
                // updating the same reading. The copy is skipped while lastTimestamp is still 0.
                if(event.timestamp-lastTimestamp > 1){
                    if(lastTimestamp > 0) {
                        MotionSample current = new MotionSample(reading);
                        batch.samples.add(current);
                        reading.linearAccel[0] = reading.linearAccel[1] = reading.linearAccel[2] = 0;
                    }
                    lastTimestamp = event.timestamp;
                }
                // Converts to wall-clock ms: an event 2,500,000,000 ns after the base gives
                // baseMillis + 2500.
                reading.timestamp = baseMillis + (event.timestamp - baseTimestamp)/1000000;
                if (status == 2) {
                    displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                            getDefaultDisplay().getRotation();
                    // Remapping works on copies, so event.values stays untouched for
                    // getRotationMatrix and getRotationMatrixFromVector; rawValues keeps the
                    // unremapped copy.
                    accelValues = event.values.clone();	//handle phone different orientations
                    rawValues = accelValues.clone();
                    // Axes follow the display rotation: for ROTATION_90, an event (3, 4) becomes
                    // (-4, 3), and ROTATION_0 keeps the original order.
                    if (displayRotation == Surface.ROTATION_270) {
                        accelValues[0] = event.values[1];
                        accelValues[1] = -event.values[0];
                    } else if (displayRotation == Surface.ROTATION_90) {
                        accelValues[0] = -event.values[1];
                        accelValues[1] = event.values[0];
                    } else if (displayRotation == Surface.ROTATION_180) {
                        accelValues[0] = -event.values[0];
                        accelValues[1] = -event.values[1];
                    }
                    // Acceleration-type values are negated and expressed in units of g, so 9.80665
                    // m/s² becomes -1.0.
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ||
                            event.sensor.getType() ==  Sensor.TYPE_GRAVITY ||
                            event.sensor.getType() ==  Sensor.TYPE_LINEAR_ACCELERATION) {
                        for (int i = 0; i < 3; i++)
                            accelValues[i] = -accelValues[i] / SensorManager.GRAVITY_EARTH;
                    }
                    switch (event.sensor.getType()) {
                        case Sensor.TYPE_ACCELEROMETER: {
                            reading.accel = accelValues.clone();
                            batch.hasAccel = true;
                            reading.gyro = accelValues.clone();
                            batch.hasGravity = true;
                            reading.gravity = accelValues.clone();
                            break;
                        }
                        case Sensor.TYPE_MAGNETIC_FIELD: {
                            reading.rotation = accelValues.clone();
                            batch.hasRotation = true;
                            reading.confidence = event.accuracy;
                            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, rawValues, event.values);
                            SensorManager.getOrientation(rotationMatrix, orientation);
                            reading.accuracy = (float) Math.toDegrees(orientation[0]) + displayRotation * 90;
                            break;
                        }
                        case Sensor.TYPE_GYROSCOPE: {
                            reading.linearAccel = accelValues.clone();
                            batch.hasLinearAccel = true;
                            break;
                        }
                        case Sensor.TYPE_GRAVITY: {
                            reading.gyro = accelValues.clone();
                            batch.hasGravity = true;
                            reading.gravity = accelValues.clone();
                            break;
                        }
                        case Sensor.TYPE_LINEAR_ACCELERATION: {
                            reading.gravity = accelValues.clone();
                            break;
                        }
                        case Sensor.TYPE_ROTATION_VECTOR: {
                            reading.magnet = accelValues.clone();
                            batch.hasMagnet = true;
                            // heading from the rotation vector
                            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                            SensorManager.getOrientation(rotationMatrix, orientation);
                            // Heading in degrees is the azimuth plus 90 per display rotation step:
                            // an azimuth of -30 with ROTATION_90 (value 1) gives 60.
                            reading.heading = (float) Math.toDegrees(orientation[0]) + displayRotation * 90;
                            break;
                        }
                    }
                }
            }
        }

    /* every second, send the batch of motion samples to the observer */
        if (event.timestamp - lastSendTs  > (TIMEOUT * Math.pow(10, 9))) {
            // event.timestamp is in nanoseconds, so a batch goes out once the event clock has
            // moved more than one second since the last send; this check runs outside the lock.
            lastSendTs = event.timestamp;
            if (status == 2) {
                if (observer != null) {
                    Log.restricted(tag, "*************** memsMeas : " + (batch.samples == null ? 0 : batch.samples.size()));
                    // Each sample takes 80 bytes (one 8-byte long, 15 ints of 4 bytes, 6 shorts of
                    // 2 bytes) after a 3-byte header of flag byte and count short, so 5 samples
                    // give 403 bytes.
                    int expectedSize = (batch.samples == null ? 0 : batch.samples.size() * 80) + 3;
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream(expectedSize);
                    DataOutputStream out = new DataOutputStream(bytes);
                    // a set bit marks a sensor that delivered nothing in this batch
                    byte missingFlags = (byte) ((!batch.hasRotation ? 1 : 0) + ((!batch.hasGravity ? 1 : 0) << 1)
                            + ((!batch.hasAccel ? 1 : 0) << 2) + ((!batch.hasMagnet ? 1 : 0) << 3)
                            + ((!batch.hasLinearAccel ? 1 : 0) << 4));
                    byte[] payload = null;
                    try {
                        // Bits 0 to 4 stand for rotation, gravity, accel, magnet and linearAccel,
                        // so a batch holding only accel and gravity writes 1 + 8 + 16 = 25.
                        out.writeByte(missingFlags);
                        out.writeShort(batch.samples == null ? 0 : batch.samples.size());
                        for (MotionSample sample : (Vector<MotionSample>) batch.samples) {
                            out.writeLong(sample.timestamp);
                            // Vector components are written as fixed-point ints scaled by 10^7, so
                            // 0.5 becomes 5,000,000 and digits beyond 10^-7 are truncated.
                            out.writeInt((int) (sample.accel[0] * 1E07));
                            out.writeInt((int) (sample.accel[1] * 1E07));
                            out.writeInt((int) (sample.accel[2] * 1E07));
                            out.writeInt((int) (sample.magnet[0] * 1E07));
                            out.writeInt((int) (sample.magnet[1] * 1E07));
                            out.writeInt((int) (sample.magnet[2] * 1E07));
                            out.writeInt((int) (sample.gyro[0] * 1E07));
                            out.writeInt((int) (sample.gyro[1] * 1E07));
                            out.writeInt((int) (sample.gyro[2] * 1E07));
                            out.writeInt((int) (sample.gravity[0] * 1E07));
                            out.writeInt((int) (sample.gravity[1] * 1E07));
                            out.writeInt((int) (sample.gravity[2] * 1E07));
                            out.writeInt((int) (sample.linearAccel[0] * 1E07));
                            out.writeInt((int) (sample.linearAccel[1] * 1E07));
                            out.writeInt((int) (sample.linearAccel[2] * 1E07));
                            // These six fields are written as shorts scaled by 100, so 12.345
                            // becomes 1234.
                            out.writeShort((short) (int) (sample.rotation[0] * 100.0));
                            out.writeShort((short) (int) (sample.rotation[1] * 100.0));
                            out.writeShort((short) (int) (sample.rotation[2] * 100.0));
                            out.writeShort((short) (int) (sample.heading * 100.0));
                            out.writeShort((short) (int) (sample.accuracy * 100.0));
                            out.writeShort((short) (int) (sample.confidence * 100.0));
                        }
                        // The size check only logs; the payload is still built and sent.
                        if (out.size() != expectedSize) {
                            Log.alwaysWarn(MemsBatch.class.getName(),
                                    " We only send " + out.size() + "/" + expectedSize + " bytes, something's wrong!");
                        }
                        out.flush();
                        out.close();
                        payload = bytes.toByteArray();
                    } catch (IOException ex) {
                        // the observer then gets no payload
                    }
                    observer.notifyOfNewData(TSENSORTYPE.MEMS, payload);
                    synchronized (measurements) {
                        long now = System.currentTimeMillis();

                        /*
                                if ts is not set
                                (1) set it to now;
                                else
                                (2) add a measure in millis!
                                (3) checks if we are idle!
                                if now > delivery + timeout
                                (4) and finally make sure to parametrize it so that we can refer now in t+1
                         */

                        // (1)
                        if (ts == 0) {
                            ts = now;
                        } else {
                            // (2)
                            measurements.add((int) (now - ts));
                        }

                        // (3)
                        if (ts != 0 && now > (ts + 30000L)) {
                            logStatus("delivery completed nothing since " + (now - ts) + "ms");
                        } else if (measurements.size() > delay) {
                            logStatus("More than " + delay + " MemsInfo delivery completed");
                        }
                        // (4)
                        ts = now;
                    }
                }
                // The batch is replaced once per period while status is 2, whether or not an
                // observer is set.
                batch = new MemsBatch();
            }
        }
    }

    @Override
    public final boolean isActive() {
        // True when the platform provides a sensor service; this says nothing about registration.
        boolean isActive = (context.getSystemService(Context.SENSOR_SERVICE) != null);
        return isActive;
    }

    @Override
    public final boolean startSampling() {
        // Starting is allowed only from status 1, so a missing context (-1) or an active session
        // (2) returns false.
        if (status != 1) {
            Log.alwaysWarn(MemsSensor.class.getName(), "Cannot start MEMS sensor: previous state = " + status);
            return false;
        }
        // Buffers and timing fields are reset so that each session starts a new time base and send
        // period.
        reading = new MotionSample();
        batch = new MemsBatch();
        accelValues = new float[3];
        rawValues = new float[3];
        orientation = new float[3];
        rotationMatrix = new float[9];
        inclinationMatrix  = new float[9];
        lastTimestamp = 0;
        lastSendTs = 0;
        firstEvent = true;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorList =  sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Object sensor : sensorList) {
            switch (((Sensor) sensor).getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                case Sensor.TYPE_GRAVITY:
                case Sensor.TYPE_LINEAR_ACCELERATION:
                case Sensor.TYPE_ROTATION_VECTOR: {
                    registerSensor(((Sensor) sensor));
                    break;
                }
                case Sensor.TYPE_GYROSCOPE: {
                    // The gyroscope is registered only if mode was 1 at start, as it is after
                    // run() or stopSampling, and on every later start once gyroAllowed is set.
                    if (mode == 1)
                        gyroAllowed = true;
                    if (gyroAllowed)
                        registerSensor(((Sensor) sensor));
                    break;
                }
                default:
                    break;
            }
        }
        // Status 2 enables value processing in onSensorChanged; events arriving before this line
        // only update timing and sample boundaries.
        status = 2;
        mode = 0;
        return true;
    }

    @Override
    public final void stopSampling() {
        if (status != 2) {
            Log.restricted(MemsSensor.class.getName(), "Cannot stop MEMS sensor: previous state = " + status);
            return;
        }
        // Unregistering under the object's lock waits for any event in progress; the reading and
        // batch are kept.
        synchronized (this) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }
        status = 1;
        mode = 1;
    }

    @Override
    public final void setPowerMode(TSENSORPOWERMODE mode) {
    }

    @Override
    public final void start() {
        super.start();
        Log.alwaysWarn(MemsSensor.class.getName(), "Starting Mems sensors from native .....");
        switchMode(0);
    }

    @Override
    public final void stop() {
        super.stop();
        Log.alwaysWarn(MemsSensor.class.getName(), "Stoping Mems sensors from native .....");
        switchMode(1);
    }

    @Override
    public final void run() {
        // The worker thread only prepares and runs a Looper and sets mode 1; it does no sensor
        // work in this class.
        Looper.prepare();
        looper = Looper.myLooper();
        mode = 1;
        Looper.loop();
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void reset() {
        super.reset();
        // Restarts only a session begun by startSampling, which leaves status 2 and mode 0.
        if (status == 2 && mode == 0) {
            switchMode(1);
            switchMode(0);
        }
    }

    @Override
    public final void setConfigParam(SensorConfigParam sensorConfigParam) {

    }

    @Override
    public final void finalize() {
    }

    @Override
    public final boolean isRunning() {
        boolean isRunning = false;
        if (status == 2) isRunning = true;
        return isRunning;
    }

}
