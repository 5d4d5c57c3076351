package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.nfc.cardemulation.HostApduService;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.logging.NfcKeyHostService;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.selbevia.origo.api.LorvoTorManager;
import com.selbevia.origo.api.OpeningState;
import com.selbevia.origo.statistics.StatisticsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * NFC openings: with a key issued, the app switches its card emulation service on; the NFC stack hands the service
 * a reader's commands, which the key's applet (the card side's stand-in) answers, and the app's NFC listener
 * reports the opening when the reader goes.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcOpeningTest {
    private final MobileIdTest issued = new MobileIdTest();
    private NfcKeyHostService service;
    /** The SDK statistics of the app as the runner started it: the NFC listener it registered comes first and reports
     * the opening (MobileIdTest.setUp starts the app again, at the server's URL, and that listener then stands back). */
    private StatisticsTracker statistics;

    @Before
    public void setUp() throws Exception {
        statistics = LorvoTorManager.getInstance().statisticsTracker;
        issued.setUp();
        issued.issue();
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NfcKeyHostService.class)));
        OpeningState.getInstance().setOpeningReportedAt(0L); // the openings' shared state lives as long as the process: no opening reported yet
        service = Robolectric.setupService(NfcKeyHostService.class);
    }

    @After
    public void tearDown() {
        issued.tearDown();
    }

    /** The service's answer to a reader's command, as the NFC stack takes it. */
    private String answer(String command) {
        return HexUtils.toHex(service.processCommandApdu(HexUtils.toBytes(command), null));
    }

    /** The reader goes away; the NFC stack tells the service, and the listeners hear of it. */
    private void readerLeaves() {
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReaderSelectingTheKeyAppletOpensTheDoorAndTheUnlockIsRecorded() {
        assertEquals("6F0A8408F05354414E44494E9000", answer("00A4040008F05354414E44494E00"));
        assertEquals("9000", answer("00B0000000"));
        readerLeaves();
        assertEquals("UNLOCK", statistics.getEvents().get(0).getName());
    }

    @Test
    public void aReaderSelectingAnotherApplicationIsToldItIsNotFoundAndNoUnlockIsRecorded() {
        assertEquals("6A82", answer("00A4040007A000000003101000"));
        readerLeaves();
        assertTrue(statistics.isStarted());
        assertTrue(statistics.getEvents().isEmpty());
    }
}
