/*
 * Tests how DfuServiceController2 picks a free DFU service class. The controllers map ties each
 * class to the device addresses using it. A class counts as free only when it has no address left.
 * The controller is a shared singleton, so its map is cleared after each test.
 */
package app.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmeno.naosdk.gatt.DfuService;
import com.telmeno.naosdk.gatt.DfuService2;

import no.nordicsemi.android.dfu.DfuServiceController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Which of the five DFU service classes an update may take. */
@RunWith(RobolectricTestRunner.class)
public class DfuServiceController2Test {
    final DfuServiceController2 controller = DfuServiceController2.getInstance();

    @After
    public void clear() {
        // The singleton outlives each test, so leftover entries would make classes look busy in
        // later tests.
        controller.controllers.clear();
    }

    /**
     * Marks a class as used by one address; the controller value is null because only the address
     * keys matter here.
     */
    void busy(Class<?> serviceClass, String mac) {
        HashMap<String, DfuServiceController> running = new HashMap<>();
        running.put(mac, null);
        controller.controllers.put(serviceClass, running);
    }

    @Test
    public void classesAreFreedWhenTheirLastUpdateStops() {
        for (int i = 0; i < 5; i++) busy(DfuServiceController2.serviceClasses.get(i), "00:00:00:00:00:0" + i);
        assertEquals(5, DfuServiceController2.serviceClasses.size());
        // With all five classes holding an address, no class is free and the result is null.
        assertNull(controller.getUnusedServiceClass());

        controller.stopExecution("00:00:00:00:00:02", false);
        // Stopping address 02 empties the class at index 2, and it is returned as free.
        assertEquals(DfuService2.class, controller.getUnusedServiceClass());
        // DfuService now holds a second address, so stopping 00 below leaves it busy and
        // DfuService2 stays the answer.
        controller.controllers.get(DfuService.class).put("00:00:00:00:00:09", null);
        controller.stopExecution("00:00:00:00:00:00", false);
        assertEquals(DfuService2.class, controller.getUnusedServiceClass());
    }
}
