package com.telmeno.naosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.selbevia.origo.ip.LocationReceiver;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The positioning service bound by a handle, and fixes reaching the handle's listener. */
@RunWith(RobolectricTestRunner.class)
public class IndoorLocationTest {
    final List<Location> fixes = new ArrayList<>();
    final List<Object> events = new ArrayList<>();
    Application app;

    final NAOLocationListener listener = new NAOLocationListener() {
        @Override public void onLocationChanged(Location location) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            fixes.add(location);
        }
        @Override public void onLocationStatusChanged(TNAOFIXSTATUS status) { events.add(status); }
        @Override public void onEnterSite(String site) { events.add("enter " + site); }
        @Override public void onExitSite(String site) { events.add("exit " + site); }
        @Override public void onError(NAOERRORCODE code, String message) { events.add(code); }
    };
    final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { }
        @Override public void requiresWifiOn() { }
        @Override public void requiresBLEOn() { }
        @Override public void requiresLocationOn() { }
    };

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the system creates the declared service and hands its binder to whoever binds it
        LocationReceiver service = Robolectric.buildService(LocationReceiver.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationReceiver.class),
                service.onBind(new Intent(app, LocationReceiver.class)));
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void externalLocationBecomesFixForListener() throws Exception {
        NAOLocationHandle handle = new NAOLocationHandle(app, LocationReceiver.class, "key", listener, sensors);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(NaoServiceManager.getService().getNaoContext());
        handle.start();
        await(() -> NaoServiceManager.getService().getNaoContext().getSensorsManager().locosSensor != null
                && NaoServiceManager.getService().getNaoContext().getSensorsManager().locosSensor.batch != null);

        Location gps = new Location("gps");
        gps.setLatitude(48.8566);
        gps.setLongitude(2.3522);
        gps.setAccuracy(8f);
        handle.setExternaLocation(gps);
        await(() -> !fixes.isEmpty());

        assertEquals(48.8566, fixes.get(0).getLatitude(), 1e-6);
        assertEquals(2.3522, fixes.get(0).getLongitude(), 1e-6);
        assertEquals(TNAOFIXSTATUS.NAO_FIX_AVAILABLE, events.get(0));
        handle.stop();
    }
}
