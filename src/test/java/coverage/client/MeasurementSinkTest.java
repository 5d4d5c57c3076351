package coverage.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.sensor.LocationSensor;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.TSENSORTYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The sensors the engine asks MeasurementSink for, and their packets reaching the engine's observer. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementSinkTest {
    @Test
    public void locationSensorSendsOsFixesToObserver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<byte[]> packets = new CopyOnWriteArrayList<>();
        ISensorObserver observer = new ISensorObserver() {
            @Override public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
                if (type == TSENSORTYPE.LOCOS) packets.add(data);
            }
        };
        ISensorProxy sensor = new MeasurementSink(new ContextWrapper(app)).create(TSENSORTYPE.LOCOS, observer);
        // the sensor's own looper thread comes up and takes the static handler over from earlier sensors
        for (int i = 0; i < 500 && (LocationSensor.locationHandler == null || LocationSensor.locationHandler.sensorRef.get() != sensor); i++) {
            Thread.sleep(20);
        }
        sensor.start();
        LocationManager manager = app.getSystemService(LocationManager.class);
        for (int i = 0; i < 300 && packets.isEmpty(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(45.5);
            fix.setLongitude(-73.25);
            fix.setAccuracy(4f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            Thread.sleep(50);
        }
        assertTrue(!packets.isEmpty());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packets.get(0)));
        in.readLong();
        in.skipBytes(in.readShort());
        assertEquals(45500000, in.readInt());
        assertEquals(-73250000, in.readInt());
        sensor.stop();
    }
}
