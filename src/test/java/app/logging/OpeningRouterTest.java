/*
 * Calls OpeningRouter.route with bare triggers in three connection modes and records through the
 * two listeners which path each call took. The network reader under BLE_ONLY returns true and is
 * opened with fallback true; under BLE_AND_NETWORK it returns false and records nothing; the
 * BLE-only reader under NETWORK_ONLY returns false and reports a failure.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OpeningRouterTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Records the reader's address and the fallback flag, so the list shows where each route went.
     */
    private final OpeningListener listener = (reader, type, fallback) -> calls.add("open " + reader.address() + " " + fallback);
    private final FailureListener failure = () -> calls.add("failed");

    private static OpeningTrigger trigger(OpeningTrigger.ConnectionMode mode) {
        // An empty anonymous subclass; the mode is set directly on its field.
        OpeningTrigger trigger = new OpeningTrigger() {
        };
        trigger.connectionMode = mode;
        return trigger;
    }

    /** A network reader is opened over the network (BLE kept as fallback); a BLE-only reader under NETWORK_ONLY fails. */
    @Test
    public void routesBetweenNetworkAndBle() {
        // The two readers differ in address and in the last flag, which is true for the network
        // reader.
        Reader networkReader = new Reader("r", "00:00:00:00:00:01", -50, new byte[0], false, true);
        Reader bleReader = new Reader("r", "00:00:00:00:00:02", -50, new byte[0], false, false);

        assertTrue(OpeningRouter.route(null, trigger(OpeningTrigger.ConnectionMode.BLE_ONLY), OpeningType.PROXIMITY, networkReader, listener, failure));
        assertFalse(OpeningRouter.route(null, trigger(OpeningTrigger.ConnectionMode.BLE_AND_NETWORK), OpeningType.PROXIMITY, networkReader, listener, failure));
        assertFalse(OpeningRouter.route(null, trigger(OpeningTrigger.ConnectionMode.NETWORK_ONLY), OpeningType.PROXIMITY, bleReader, listener, failure));
        assertEquals(List.of("open 00:00:00:00:00:01 true", "failed"), calls);
    }
}
