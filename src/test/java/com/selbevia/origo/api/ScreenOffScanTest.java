package com.selbevia.origo.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.fenletia.officealive.my.MyApplication;
import com.selbevia.origo.OrigoLorvoTorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffScanTest {
    private final List<String> scans = new ArrayList<>();

    /** The scan service side (KeyScanService) is not in the build yet: the controller only records. */
    private final ReaderConnectionController readers = new ReaderConnectionController() {
        public void startForegroundScanning(Notification notification) { scans.add("start"); }
        public void stopScanning() { scans.add("stop"); }
        public boolean isScanning() { return false; }
        public void enableHce() { }
        public List<Reader> listReaders() { return Collections.emptyList(); }
        public ScanConfiguration getScanConfiguration() { return null; }
        public NfcParameters getNfcParameters() { return null; }
    };

    /** Each action the SDK's screen receiver is registered for (decoded at run time) is broadcast once. */
    private static void screenEvents(MyApplication app) {
        IntentFilter filter = ScreenOffReceiver.createFilter();
        for (int i = 0; i < filter.countActions(); i++) {
            app.sendBroadcast(new Intent(filter.getAction(i)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The SDK object as the app builds it hears the screen go off through its receiver: reader scanning is
     * stopped while device enforcement holds, and goes on otherwise; the other
     * screen event it is registered for stops nothing.
     */
    @Test
    public void screenOffStopsTheScanUnderDeviceEnforcement() {
        AndroidKeyStoreStandIn.install(); // the scan state is kept in the SDK's encrypted preferences
        MyApplication app = ApplicationProvider.getApplicationContext();
        MobileKeysApi.getInstance().initialize(MobileKeysApi.getInstance().getLorvoTor(), readers);
        ScanController scanController = LorvoTorManager.getInstance().getScanController();
        scanController.startForeground(new Notification());
        assertEquals(1, scanController.scanState);

        screenEvents(app);
        assertEquals(Collections.singletonList("start"), scans);

        ((OrigoLorvoTorImpl) app.lorvoTor).deviceStateChecker.initialized = true;
        screenEvents(app);
        assertEquals(Arrays.asList("start", "stop"), scans);
        assertEquals(0, scanController.scanState);
    }
}
