/*
 * Checks three sensors that MeasurementSink creates for the engine: the OS location sensor, the
 * Wi-Fi cell-id sensor and the cell-info sensor, each sending byte packets to the engine's
 * observer. create() builds a fresh sink per sensor and waits until the sensor type's static
 * handler points back at the new sensor, since that handler runs on the sensor's own looper thread
 * and survives earlier sensors. The timed sensors are driven by advance(), which idles that looper
 * around a move of the system clock. The tests then count packets, or read their leading fields
 * with a DataInputStream, to check one refresh chain survives a reset.
 */
package coverage.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.beacon.SensorWorker;
import app.sensor.CellInfoSensor;
import app.sensor.LocationSensor;
import app.sensor.WifiCellIdSensor;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.TSENSORTYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** The sensors the engine asks MeasurementSink for, and their packets reaching the engine's observer. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementSinkTest {
    /** The sensor of that type, its packets gathered, once its looper thread has taken the static handler over from earlier sensors. */
    private static ISensorProxy create(TSENSORTYPE type, List<byte[]> packets, Supplier<Object> handlerOwner) throws InterruptedException {
        ISensorObserver observer = new ISensorObserver() {
            @Override public void notifyOfNewData(TSENSORTYPE sensorType, byte[] data) {
                // Only packets of the requested type are kept.
                if (sensorType == type) packets.add(data);
            }
        };
        ISensorProxy sensor = new MeasurementSink(new ContextWrapper(RuntimeEnvironment.getApplication())).create(type, observer);
        // Waits up to 500 rounds of 20 ms, about 10 s, and returns even if the handler never
        // switched over.
        for (int i = 0; i < 500 && handlerOwner.get() != sensor; i++) {
            Thread.sleep(20);
        }
        return sensor;
    }

    /** Moves the clock on by ms and lets the sensor's looper run what has fallen due. */
    private static void advance(ISensorProxy sensor, long ms) {
        // The first idle runs what is due now, such as work posted by start; the clock then moves
        // and the second idle runs the delayed messages that fell due.
        shadowOf(((SensorWorker) sensor).looper).idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(((SensorWorker) sensor).looper).idle();
    }

    @Test
    public void locationSensorSendsOsFixesToObserver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<byte[]> packets = new CopyOnWriteArrayList<>();
        ISensorProxy sensor = create(TSENSORTYPE.LOCOS, packets,
                () -> LocationSensor.locationHandler == null ? null : LocationSensor.locationHandler.sensorRef.get());
        sensor.start();
        LocationManager manager = app.getSystemService(LocationManager.class);
        // A fresh fix is simulated every 50 ms, up to 300 times, until a packet arrives, because
        // the sensor registers for updates on its own thread at a time the test cannot see.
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
        // Packet layout read here: a long, then a short giving a byte count to skip, then latitude
        // and longitude as ints in millionths of a degree, so 45.5 gives 45500000 and -73.25 gives
        // -73250000.
        in.readLong();
        in.skipBytes(in.readShort());
        assertEquals(45500000, in.readInt());
        assertEquals(-73250000, in.readInt());
        sensor.stop();
    }

    @Test
    public void wifiCellIdSensorKeepsOneRefreshChainThroughAMomentWithoutWifiAndAReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<byte[]> packets = new CopyOnWriteArrayList<>();
        ISensorProxy sensor = create(TSENSORTYPE.CELLID, packets,
                () -> WifiCellIdSensor.handler == null ? null : WifiCellIdSensor.handler.owner.get());
        // not connected when the first refresh runs (1100 ms after the start), connected at the next
        sensor.start();
        // The first refresh runs 1100 ms after start with no connection info, so no packet.
        advance(sensor, 1100);
        assertTrue(packets.isEmpty());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // With a BSSID set, the next refresh 1100 ms later sends the first packet.
        advance(sensor, 1100);
        // a reset restarts the refresh chain instead of adding one
        sensor.reset();
        // One more refresh after the reset gives a total of two packets; a second chain started by
        // reset would have added more.
        advance(sensor, 1100);
        sensor.stop();
        assertEquals(2, packets.size());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packets.get(0)));
        in.readLong();
        in.readInt();
        // After a long and an int, the BSSID follows as 12 ASCII hex digits without colons.
        byte[] bssid = new byte[12];
        in.readFully(bssid);
        assertEquals("001122334455", new String(bssid, "US-ASCII"));
    }

    @Test
    public void cellInfoSensorKeepsOnePollChainThroughAMissingPermissionAndAReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One LTE cell is reported by the telephony shadow for the whole test.
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().build()));
        List<byte[]> packets = new CopyOnWriteArrayList<>();
        ISensorProxy sensor = create(TSENSORTYPE.CELLINFO, packets,
                () -> CellInfoSensor.cellInfoHandler == null ? null : CellInfoSensor.cellInfoHandler.sensorRef.get());
        // one poll each 5000 ms, each delivering the cell seen once the permission is granted
        sensor.start();
        // The first poll, 5000 ms in, lacks location permission and sends nothing; the polls at
        // 10000 and, after the reset, 15000 ms send one packet each.
        advance(sensor, 5000);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        advance(sensor, 5000);
        sensor.reset();
        advance(sensor, 5000);
        sensor.stop();
        assertEquals(2, packets.size());
    }
}
