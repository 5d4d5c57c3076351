/*
 * Tracks which DFU service class is running an update for which device address, so that several
 * updates can run side by side on separate service classes. getUnusedServiceClass picks a free
 * class from a fixed list of five. stopExecution releases an address, optionally aborting it, and
 * frees the class once no address is left under it. One shared instance, created by getInstance,
 * owns the progress listener that calls back into stopExecution when a DFU ends.
 */
package app.geofence;

import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.fota.service.BeaconConfClient;
import com.telmeno.naosdk.gatt.DfuService;
import com.telmeno.naosdk.gatt.DfuService1;
import com.telmeno.naosdk.gatt.DfuService2;
import com.telmeno.naosdk.gatt.DfuService3;
import com.telmeno.naosdk.gatt.DfuService4;

import text.MessageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuServiceController;

public final class DfuServiceController2 {
    public Context context;
    public BeaconConfClient beaconClient;
    public static DfuServiceController2 instance;

    public final DfuProgressListener listener;

    /**
     * A class stays a key here only while it has at least one address, because stopExecution
     * deletes the key when its inner map becomes empty; getUnusedServiceClass relies on this.
     */
    public final HashMap<Class<?>, HashMap<String, DfuServiceController>> controllers = new HashMap<>();
    /**
     * Filled only when getInstance first creates the instance, and its order decides which free
     * class is handed out first.
     */
    public static final ArrayList<Class<?>> serviceClasses = new ArrayList<>();

    public DfuServiceController2() {
        listener = new DfuProgressListener(this);
    }

    public final void stopExecution(String address, boolean abort) {
        try {
            Log.restricted("DfuServiceController", "stopExecution :" + address + " - " + abort);
            Iterator<Map.Entry<Class<?>, HashMap<String, DfuServiceController>>> iterator = controllers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Class<?>, HashMap<String, DfuServiceController>> item = iterator.next();
                if (item.getValue().containsKey(address)) {

                    if (abort) {
                        try {
                            item.getValue().get(address).abort();
                        } catch (Exception e) {
                            Log.alwaysError("DfuServiceController", "stopExecution >> abortExecution - exp on device: " + address + "\n" + e);
                        }
                    }

                    item.getValue().remove(address);
                    if (item.getValue().entrySet().isEmpty()) {
                        // Removing through the iterator keeps the walk over the outer map valid
                        // and avoids a ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }

        } catch (Exception e) {
            Log.restricted("DfuServiceController",
                    MessageBuilder.build("abortExecution >> ").append(e.getMessage()).toString());
        }

    }

    public static DfuServiceController2 getInstance() {
        if (instance == null) {
            instance = new DfuServiceController2();
            serviceClasses.add(DfuService.class);
            serviceClasses.add(DfuService1.class);
            serviceClasses.add(DfuService2.class);
            serviceClasses.add(DfuService3.class);
            serviceClasses.add(DfuService4.class);
        }

        return instance;
    }

    public final synchronized Class<?> getUnusedServiceClass() {
        // Works on a copy so the shared list keeps all five classes. For example, with DfuService
        // and DfuService2 in use, the copy shrinks to DfuService1, DfuService3 and DfuService4,
        // and DfuService1 is returned. With all five in use the result is null.
        ArrayList<Class<?>> arr = new ArrayList<>(serviceClasses);

        Iterator<Map.Entry<Class<?>, HashMap<String, DfuServiceController>>> iterator = controllers.entrySet().iterator();

        while (iterator.hasNext() && !arr.isEmpty()) {
            Map.Entry<Class<?>, HashMap<String, DfuServiceController>> entry = iterator.next();
            Log.restricted("DfuServiceController", "getUnusedServiceClass >> class is use: " + entry.getKey());
            arr.remove(entry.getKey());
        }

        if (!arr.isEmpty()) {
            Log.restricted("DfuServiceController", "getUnusedServiceClass >> return: " + arr.get(0));
            return arr.get(0);
        } else {
            return null;
        }
    }
}
