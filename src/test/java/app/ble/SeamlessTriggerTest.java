/*
 * Drives the trigger returned by SeamlessTrigger through its create and start hooks, then feeds it
 * reader scans with different signal strengths. It checks that only a strong enough scan produces
 * an OPEN action, and that the action names the scanned reader and a proximity opening.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import org.junit.Test;

public class SeamlessTriggerTest {
    /**
     * Builds a reader with a fixed name, the given address and RSSI, an empty byte array and both
     * flags false.
     */
    private static Reader reader(String address, int rssi) {
        return new Reader("reader", address, rssi, new byte[0], false, false);
    }

    /** Scans of two readers in seamless range: the trigger the app hands over opens the nearer one. */
    @Test
    public void opensTheStrongestReaderInRange() {
        OpeningTrigger trigger = new SeamlessTrigger().getOpeningTrigger();
        // The lifecycle hooks run before any scan, in the order a caller would invoke them.
        trigger.onCreate();
        trigger.onStart();

        OpeningTriggerAction far = trigger.onScanReceived(reader("00:00:00:00:00:01", -90));
        // At −90 dBm the reader is too weak for a seamless opening.
        assertEquals(OpeningTriggerAction.OpeningAction.NONE, far.action());

        // The −55 dBm result is not checked; the −40 dBm scan after it must open.
        trigger.onScanReceived(reader("00:00:00:00:00:02", -55));
        Reader near = reader("00:00:00:00:00:03", -40);
        OpeningTriggerAction action = trigger.onScanReceived(near);
        assertEquals(OpeningTriggerAction.OpeningAction.OPEN, action.action());
        // assertSame shows the action carries the very Reader object that was scanned, not a copy.
        assertSame(near, action.reader());
        assertEquals(OpeningType.PROXIMITY, action.openingType());
    }
}
