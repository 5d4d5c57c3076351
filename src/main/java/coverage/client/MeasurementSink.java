/*
 * Acts as the sensor factory the SDK calls to get Wi-Fi, BLE, motion, location, magnetometer and
 * cell sensors, and as the listener those sensors report back to. create keeps one instance per
 * sensor type in the public fields. On later calls it reuses that instance and rebinds its
 * observer instead of building a new one. Wi-Fi scan lists and BLE advertisement packets come back
 * through dispatchSensorData, which passes their counts to the optional logger listener. BLE scan
 * filters are rebuilt from either a MAC address list or a UUID map, and wakelock requests depend
 * on geofence or beacon-region state.
 */
package coverage.client;

import app.beacon.AdvertisementPacket;
import app.beacon.MathHelper;
import app.beacon.ScanListener;
import app.beacon.WifiScanList;
import app.geofence.WakeUpScanManager;
import app.ble2.BleSensor43;
import app.sensor.CellInfoSensor;
import app.sensor.LocationSensor;
import app.sensor.MagnetometerSensor;
import app.sensor.MemsSensor;
import app.sensor.SignificantMotionSensor;
import app.sensor.WifiCellIdSensor;
import app.sensor.WifiSensor;
import app.support.MotionTimer;
import app.support.SensorCallback;

import android.Manifest;
import android.bluetooth.le.ScanFilter;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORBLEUUID;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

public final class MeasurementSink extends ISensorProxyFactory implements ScanListener, SensorCallback {

    /**
     * Optional receiver of the access point and beacon counts; when it is null, dispatchSensorData
     * sends nothing.
     */
    public LoggerNaoLocationListener loggerListener;

    /**
     * Set by the constructor; handed to every sensor built here and used for the permission checks
     * and wakelock calls.
     */
    public ContextWrapper contextWrapper;

    /**
     * Monitor held by dispatchSensorData, so concurrent dispatches notify the logger listener one
     * at a time.
     */
    public Object sensorLock = new Object();
    /**
     * Sensor caches filled lazily by create; each holds at most one instance for the life of this
     * object.
     */
    public BleSensor43 bleSensor;
    public WifiSensor wifiSensor;
    public MemsSensor memsSensor;
    public WifiCellIdSensor cellIdSensor;
    public CellInfoSensor cellInfoSensor;
    public MagnetometerSensor magnetoSensor;
    public LocationSensor locosSensor;
    public SignificantMotionSensor sensorFactoryHelper;
    public MotionTimer sensorHost;

    /**
     * Compares exact classes, so only a WifiScanList or an AdvertisementPacket itself is reported;
     * subclasses and all other measurements are ignored. A Wi-Fi list reports its entry count and
     * a packet its advertisement count.
     */
    public void dispatchSensorData(final MathHelper measure) {
        synchronized (sensorLock) {
            if (measure.getClass() == WifiScanList.class) {
                WifiScanList wifiList = (WifiScanList) measure;
                int apNum = wifiList.entries.size();

                if (loggerListener != null) {
                    loggerListener.NotifyWifiAPsNumberUpdate(apNum);
                }
            } else if (measure.getClass() == AdvertisementPacket.class) {
                AdvertisementPacket packet = (AdvertisementPacket) measure;
                int beaconNum = packet.getAdvertisementCount();
                if (loggerListener != null) {
                    loggerListener.NotifyBleBeaconsNumberUpdate(beaconNum);
                }
            }
        }
    }

    @Override
    public ISensorProxy create(TSENSORTYPE sensorType, ISensorObserver sensorObserver)
    {
        Log.restricted(MeasurementSink.class.getName(), "Create ISensorProxy from native : " + sensorType);
        ISensorProxy sensor = null;

        // Each case returns the cached sensor for its type when one exists and only swaps its
        // observer, so repeated calls for one type share a single sensor.
        switch (sensorType) {
            case WIFI: {
                if (wifiSensor == null) {
                    wifiSensor = new WifiSensor(contextWrapper, sensorObserver);
                } else {
                    wifiSensor.observer = sensorObserver;
                }
                // Set on every call, so both a new and a reused Wi-Fi sensor report back to this
                // object.
                wifiSensor.listener = this;
                sensor = wifiSensor;
                break;
            }

            case BLE: {
                boolean hasBluetoothPermission = false;
                boolean sendWarning = false;

                // Permissions are checked only while no BLE sensor exists; after one is built,
                // later calls just rebind its observer and listener.
                if(bleSensor == null) {
                    if (Build.VERSION.SDK_INT >= 31) { //Android12
                        if ((contextWrapper.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_SCAN)) != PackageManager.PERMISSION_GRANTED) {
                            Log.writeToLog(MeasurementSink.class.getSimpleName(), "Android12 BLUETOOTH_SCAN permission not granted");
                        }
                        hasBluetoothPermission = true;
                    } else { //Android11 and earlier
                        // Before API 31 both legacy Bluetooth permissions must be granted; if
                        // either is missing, no sensor is built and BLE gets null.
                        if (
                                ((contextWrapper.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH)) == PackageManager.PERMISSION_GRANTED) &&
                                        ((contextWrapper.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)) == PackageManager.PERMISSION_GRANTED)) {
                            hasBluetoothPermission = true;
                        }
                    }

                    if (hasBluetoothPermission) {
                        Log.alwaysWarn(MeasurementSink.class.getName(), "Device on version >= 4.3  -> Create BleSensor43");
                        bleSensor = new BleSensor43(contextWrapper, sensorObserver);
                        // Proxy control and the listener link are applied only when the device
                        // supports BLE; an unsupported sensor is still cached and returned.
                        if (bleSensor.isBleSupported()) {
                            bleSensor.advancedControl = NaoContext.proxyEnabled;
                            sendWarning = true;
                        } else {
                            Log.alwaysWarn(MeasurementSink.class.getName(), "BlueTooth LE not suported for this device: " + Build.MODEL);
                        }
                        if (sendWarning) {
                            bleSensor.listener = this;
                        }
                    } else {
                        Log.alwaysWarn(MeasurementSink.class.getName(), "BLUETOOTH permission not granted to the given package ...");
                    }
                } else {
                    bleSensor.observer = sensorObserver;
                    bleSensor.listener = this;
                }
                // Builds a cell info sensor with no observer as a side effect of the BLE request.
                // A later CELLINFO request finds it, only attaches its observer, and skips the
                // switchMode(0) that a fresh one gets.
                if (cellInfoSensor == null) {
                    cellInfoSensor = new CellInfoSensor(contextWrapper, null);
                }
                sensor = bleSensor;
                break;
            }
            case MEMS: {
                if (memsSensor == null) {
                    memsSensor = new MemsSensor(contextWrapper, sensorObserver);
                } else {
                    memsSensor.observer = sensorObserver;
                }
                sensor = memsSensor;
                break;
            }
            case LOCOS: {
                if (locosSensor == null) {
                    locosSensor = new LocationSensor(contextWrapper, sensorObserver);
                } else {
                    locosSensor.observer = sensorObserver;
                }
                sensor = locosSensor;
                break;
            }
            case MEMS_MAGNETO: {
                // The local variable shadows the field of the same name; the field is assigned
                // after creation so the next request reuses the sensor.
                MagnetometerSensor magnetoSensor = null;
                if (this.magnetoSensor == null) {
                    magnetoSensor = new MagnetometerSensor(contextWrapper, memsSensor);
                    this.magnetoSensor = magnetoSensor;
                } else {
                    magnetoSensor = this.magnetoSensor;
                    magnetoSensor.observer = sensorObserver;
                }
                sensor = magnetoSensor;
                break;
            }

            case CELLID: {
                WifiCellIdSensor cellSensor = null;
                if (cellIdSensor == null) {
                    cellSensor = new WifiCellIdSensor(contextWrapper, sensorObserver);
                    cellIdSensor = cellSensor;
                } else {
                    cellSensor = cellIdSensor;
                    cellSensor.observer = sensorObserver;
                }
                sensor = cellSensor;
                break;
            }

            case CELLINFO: {
                CellInfoSensor cellInfoSensor = null;
                if (this.cellInfoSensor == null) {
                    cellInfoSensor = new CellInfoSensor(contextWrapper, sensorObserver);
                    // Mode 0 is applied only to a sensor created here, not to one taken from the
                    // cache.
                    cellInfoSensor.switchMode(0);
                    this.cellInfoSensor = cellInfoSensor;
                } else {
                    cellInfoSensor = this.cellInfoSensor;
                    cellInfoSensor.observer = sensorObserver;
                }
                sensor = cellInfoSensor;
                break;
            }

            // Unknown types are logged and yield null.
            default: {
                Log.alwaysWarn(MeasurementSink.class.getName(), "sensorType problem ...");
                sensor = null;
            }
        }

        return sensor;
    }

    @Override
    public void setBLEDevicesScanFilter(ArrayList devicesAddr) {
        // Does nothing until a BLE sensor exists; otherwise replaces its whole filter list with
        // the valid addresses.
        if (bleSensor != null) {
            Log.alwaysWarn("SCANFILTER", "size: " + devicesAddr.size());
            Log.logDebugLine(bleSensor.context.getApplicationContext(), bleSensor.tag + " setDevicesFilter >> devicesAdrr: " + devicesAddr.size());
            if (bleSensor.pendingMeasurements == null) {
                Log.alwaysWarn(bleSensor.tag, "Scan filter not initialized: unable to set filer");
            } else {
                bleSensor.pendingMeasurements.clear();
                // Entries that fail the format check are logged and dropped, so a list of only
                // invalid addresses leaves the filter list empty.
                for (String address : (ArrayList<String>) devicesAddr) {
                    // Accepts six uppercase hex pairs separated by ':'.
                    // "AA:BB:CC:DD:EE:FF" passes, "AABBCCDDEEFF" does not.
                    boolean validMac = Pattern.compile("^([A-F0-9]{2}:){5}[A-F0-9]{2}$").matcher(address).find();
                    Log.logDebugLine(bleSensor.context.getApplicationContext(), bleSensor.tag + " setDevicesFilter >> " + address + ", validate(mac): " + validMac);
                    if (validMac) {
                        bleSensor.pendingMeasurements.add(new ScanFilter.Builder().setDeviceAddress(address).build());
                    }
                }
            }
        }
    }

    @Override
    public void setUuidMap(UuidMap uuidMap) {
        // Skipped when there is no BLE sensor or its status is 1. Otherwise the map is stored and
        // the filter list cleared even when the map is empty, which leaves no filters.
        if (bleSensor != null && bleSensor.status != 1) {
            bleSensor.pendingMeasurements.clear();
            bleSensor.uuidMap = uuidMap;
            if (!uuidMap.getUuids().keySet().isEmpty()) {
                for (Map.Entry<String, TSENSORBLEUUID> entry : uuidMap.getUuids().entrySet()) {
                    // Keys marked SERVICE become service UUID filters; every other key becomes a
                    // manufacturer-data filter.
                    boolean isService = entry.getValue().equals(TSENSORBLEUUID.SERVICE);
                    String key = entry.getKey();
                    if (!isService) {
                        // Manufacturer data (company id 76); the mask only covers the 16 UUID bytes after the 2-byte prefix
                        byte[] data = new byte[23];
                        byte[] mask = {0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
                        int length = key.length();
                        byte[] uuidBytes = new byte[length / 2];
                        // Parses hex digit pairs; for example "0A" gives (0 << 4) + 10 = 10. The
                        // key needs at least 32 hex characters, because 16 bytes are copied next.
                        for (int i = 0; i < length; i += 2) {
                            uuidBytes[i / 2] = (byte) ((Character.digit(key.charAt(i), 16) << 4) + Character.digit(key.charAt(i + 1), 16));
                        }
                        System.arraycopy(uuidBytes, 0, data, 2, 16);
                        bleSensor.pendingMeasurements.add(new ScanFilter.Builder().setManufacturerData(76, data, mask).build());
                    } else {
                        StringBuffer buffer = new StringBuffer(key);
                        // Turns a 32-character hex key into 8-4-4-4-12 form:
                        // "00112233445566778899aabbccddeeff" becomes
                        // "00112233-4455-6677-8899-aabbccddeeff". Each offset counts the dashes
                        // already inserted.
                        buffer.insert(8, '-').insert(13, '-').insert(18, '-').insert(23, '-');
                        bleSensor.pendingMeasurements.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(buffer.toString())).build());
                    }
                }
            }
        }
    }

    public MeasurementSink(final ContextWrapper ctx) {
        contextWrapper = ctx;

        // Field initializers have run but this field starts null, so the motion sensor is always
        // built here, with this object as its callback.
        if (sensorFactoryHelper == null) {
            sensorFactoryHelper = new SignificantMotionSensor(ctx);
            sensorFactoryHelper.callback = this;
        }
    }

    @Override
    public void bleResetEnabled(boolean value) {
        // No effect until a BLE sensor has been created.
        if (bleSensor != null) {
            bleSensor.resetEnabled = value;
        }
    }
    ///<editor-fold defaultstate="collapsed" desc="// *** WAKELOCK Management ***">
    @Override
    public void releaseWakelock(boolean insideGeofence) {
        // Below API 26, if the caller reports being inside and the device is inside an OS
        // geofence, the lock is kept; in every other case it is released.
        if (insideGeofence) {
            if (Build.VERSION.SDK_INT < 26 && AndroidGeofencingService.isInsideOSGeofence(contextWrapper)) {
                return;
            }
        }
        NaoServiceManager.releaseWakeLock();
    }

    @Override
    public void requestWakelock(boolean insideGeofence) {
        // With insideGeofence set, the lock is taken only if the device really is inside: an OS
        // geofence below API 26, or a beacon region from API 26 on. Without the flag, the lock is
        // always taken.
        if (insideGeofence) {
            if ((Build.VERSION.SDK_INT < 26 && !AndroidGeofencingService.isInsideOSGeofence(contextWrapper))
                || (Build.VERSION.SDK_INT >= 26 && !WakeUpScanManager.isInsideBeaconRegion(contextWrapper)))
            {
                return;
            }
        }
        NaoServiceManager.acquireWakeLock(contextWrapper.getApplicationContext());
    }
    ///</editor-fold>
}
