/*
 * STAND-IN for a host: the native indoor-positioning engine (library "naojni") that is not in the
 * tree and is not rebuilt. It does the engine's part only as far as the Java side needs to run: it
 * keeps the registered clients, asks the sensor factory for the sensors they need, turns the sensor
 * packets it is sent into fixes and events in the plainest way, reads the site files the SDK
 * copies and answers synchronisation through the ISynchroBroker it is given.
 *
 * Its own site file format (app.json in the per-key directory, read by this stand-in only):
 *   {"site":"CODE", "siteId":1,
 *    "aps":{"aabbccddeeff":[lon,lat,alt]},            Wi-Fi access points placed on the site
 *    "uuids":["<32 hex>"],                              beacon UUIDs (wake-up scan filters)
 *    "geofences":[{"id":1,"name":"N","code":"C","lon":0,"lat":0,"radius":20}],
 *    "alerts":[{"id":1,"name":"N","content":"T","rules":[{"id":1,"type":"ENTERGEOFENCERULE","regionId":1}]}]}
 * The alert files (alerts_emulator.json) hold the same "alerts" array on its own.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOAlertRule;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceData;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTLEVEL;
import com.telmeno.naosdk.api.external.TALERTRULE;
import com.telmeno.naosdk.api.external.TBEACONSTATE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class INAOServiceManager {
    /** System property naming the root URL of the location servers; a test points it at loopback. */
    public static final String ROOT_URL_PROPERTY = "naosdk.rootUrl";

    final ISensorProxyFactory sensorFactory;
    final IPlatformThreadFactory threadFactory;
    final ISynchroBroker synchroBroker;
    final IMqttBroker mqttBroker;
    final IHttpHelper httpHelper;
    final IPrefHelper prefHelper;
    final IConnectivityHelper connectivityHelper;
    final DeviceInfo deviceInfo;
    final String rootDir;

    String rootUrl;
    String instanceId = "";
    final Map<Object, String> clients = new LinkedHashMap<>();
    final Map<Object, TPOWERMODE> powerModes = new HashMap<>();
    final Map<TSENSORTYPE, ISensorProxy> sensors = new HashMap<>();
    final Map<TSENSORTYPE, Boolean> bypass = new HashMap<>();
    final ArrayList<Integer> insideGeofences = new ArrayList<>();
    final StringBuilder log = new StringBuilder();
    LocationFix lastFix;
    String currentSite = "";
    int currentSiteId;
    int motionEvent;
    IDebugCallback debugCallback;
    IGPSGeofencingManager gpsGeofencingManager;
    IOSLocationRequester osLocationRequester;
    final IMeasureLogger measureLogger = new IMeasureLogger() {
        boolean logging;
        String fileName = "";
        @Override public void startLoggingMeasurements(String filename, boolean encrypted) { logging = true; fileName = filename; }
        @Override public void stopLoggingMeasurements() { logging = false; }
        @Override public void setMemsRecording(boolean enable) { }
        @Override public boolean isLoggingMeasurements() { return logging; }
        @Override public void onNewUserLoc(LocationFix location, int row) { }
        @Override public String makeLogFileName() { return fileName; }
        @Override public String getLogFileName() { return fileName; }
    };
    final ISensorObserver observer = new ISensorObserver() {
        @Override public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
            onSensorData(type, data);
        }
    };

    INAOServiceManager(ISensorProxyFactory sensorFactory, IPlatformThreadFactory threadFactory, ISynchroBroker synchroBroker,
            IMqttBroker mqttBroker, IHttpHelper httpHelper, IPrefHelper prefHelper, IConnectivityHelper connectivityHelper,
            DeviceInfo deviceInfo, String rootDir) {
        this.sensorFactory = sensorFactory;
        this.threadFactory = threadFactory;
        this.synchroBroker = synchroBroker;
        this.mqttBroker = mqttBroker;
        this.httpHelper = httpHelper;
        this.prefHelper = prefHelper;
        this.connectivityHelper = connectivityHelper;
        this.deviceInfo = deviceInfo;
        this.rootDir = rootDir;
    }

    public static INAOServiceManager createInstance(ISensorProxyFactory sensorFactory, IPlatformThreadFactory threadFactory,
            ISynchroBroker synchroBroker, IMqttBroker mqttBroker, IHttpHelper httpHelper, IPrefHelper prefHelper,
            IConnectivityHelper connectivityHelper, DeviceInfo deviceInfo, String rootDir) {
        return new INAOServiceManager(sensorFactory, threadFactory, synchroBroker, mqttBroker, httpHelper, prefHelper,
                connectivityHelper, deviceInfo, rootDir);
    }

    // ---- static helpers -------------------------------------------------------------------

    /** The stand-in keeps values as they are: it has no cipher of its own. */
    public static String encrypt(String value) { return value; }

    public static String decrypt(String value) { return value; }

    public static String getSoftwareVersion() { return "stand-in"; }

    public static String getDefaultRootURL() { return System.getProperty(ROOT_URL_PROPERTY, "http://127.0.0.1:8080"); }

    /** True when the reference copy differs from the per-key copy (or the latter is missing). */
    public static boolean needsToCopyAssets(String appJson, String refJson, String key) {
        File app = new File(appJson), ref = new File(refJson);
        if (!app.exists()) return true;
        try {
            return ref.exists() && !new String(Files.readAllBytes(app.toPath()), StandardCharsets.UTF_8)
                    .equals(new String(Files.readAllBytes(ref.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return true;
        }
    }

    public static ArrayList<String> getUuidList(String dir, String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray uuids = site(dir, key).optJSONArray("uuids");
        for (int i = 0; uuids != null && i < uuids.length(); i++) list.add(uuids.optString(i));
        return list;
    }

    public static UuidMap getUuidMap(String dir, String key) {
        HashMap<String, TSENSORBLEUUID> uuids = new HashMap<>();
        for (String uuid : getUuidList(dir, key)) uuids.put(uuid, TSENSORBLEUUID.SERVICE);
        return new UuidMap(uuids, new HashMap<>());
    }

    /** The site's geofences as OS geofences (the fix only tells that the device is somewhere). */
    public static ArrayList<GeofenceOS> getGeofenceGPS(String dir, String key, LocationFix fix) {
        ArrayList<GeofenceOS> list = new ArrayList<>();
        JSONObject site = site(dir, key);
        JSONArray geofences = site.optJSONArray("geofences");
        for (int i = 0; geofences != null && i < geofences.length(); i++) {
            JSONObject g = geofences.optJSONObject(i);
            list.add(new GeofenceOS(site.optInt("siteId"), g.optString("name"), g.optString("code"), (float) g.optDouble("lat"),
                    (float) g.optDouble("lon"), g.optInt("radius"), g.optInt("locationTimeout", 60)));
        }
        return list;
    }

    public static ArrayList<GeofenceOS> getPdbsMetaCircle(String dir, String key, LocationFix fix) {
        return new ArrayList<>();
    }

    public static ArrayList<NaoAlert> parseAlertsFromFile(String path, String key) {
        try {
            return alerts(new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return new ArrayList<>();
        }
    }

    static ArrayList<NaoAlert> alerts(JSONArray array) {
        ArrayList<NaoAlert> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            ArrayList<NAOAlertRule> rules = new ArrayList<>();
            JSONArray r = a.optJSONArray("rules");
            for (int j = 0; r != null && j < r.length(); j++) {
                JSONObject rule = r.optJSONObject(j);
                rules.add(new NAOAlertRule(rule.optInt("id"), TALERTRULE.valueOf(rule.optString("type")), rule.optInt("regionId"),
                        rule.optInt("regionGroupId"), rule.optInt("siteId")));
            }
            list.add(new NaoAlert(a.optInt("id"), a.optString("name"), a.optString("content"), rules, a.optLong("startTime"), a.optLong("endTime")));
        }
        return list;
    }

    static JSONObject site(String dir, String key) {
        File file = new File(dir + File.separator + key + File.separator + "app.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    // ---- clients ----------------------------------------------------------------------------

    synchronized boolean register(Object client, String key, TSENSORTYPE... types) {
        clients.put(client, key);
        for (TSENSORTYPE type : types) {
            if (!sensors.containsKey(type)) {
                ISensorProxy sensor = sensorFactory.create(type, observer);
                if (sensor == null) continue;
                sensors.put(type, sensor);
                sensor.start();
            }
        }
        return true;
    }

    synchronized void unregister(Object client) {
        clients.remove(client);
        powerModes.remove(client);
        if (clients.isEmpty()) stopSensors();
    }

    synchronized void stopSensors() {
        for (ISensorProxy sensor : sensors.values()) sensor.stop();
        sensors.clear();
    }

    public boolean registerLocationClient(INAOLocationClient client, String key, ISensorRequestListener listener) {
        return register(client, key, TSENSORTYPE.WIFI, TSENSORTYPE.BLE, TSENSORTYPE.MEMS, TSENSORTYPE.LOCOS);
    }

    public void unregisterLocationClient(INAOLocationClient client) { unregister(client); }

    public boolean restartLocationService(INAOLocationClient client, String key, ISensorRequestListener listener) {
        stopSensors();
        return registerLocationClient(client, key, listener);
    }

    public boolean registerGeofencingClient(INAOGeofencingClient client, String key, ISensorRequestListener listener) {
        return register(client, key, TSENSORTYPE.WIFI, TSENSORTYPE.BLE, TSENSORTYPE.LOCOS);
    }

    public void unregisterGeofencingClient(INAOGeofencingClient client) { unregister(client); }

    public boolean registerProximityClient(INAOProximityClient client, String key, ISensorRequestListener listener) {
        return register(client, key, TSENSORTYPE.BLE);
    }

    public void unregisterProximityClient(INAOProximityClient client) { unregister(client); }

    public boolean registerAnalyticsClient(INAOAnalyticsClient client, String key, ISensorRequestListener listener) {
        return register(client, key, TSENSORTYPE.WIFI, TSENSORTYPE.BLE);
    }

    public void unregisterAnalyticsClient(INAOAnalyticsClient client) { unregister(client); }

    public boolean registerBeaconReportingClient(INAOBeaconReportingClient client, String key, ISensorRequestListener listener) {
        return register(client, key, TSENSORTYPE.BLE);
    }

    public void unregisterBeaconReportingClient(INAOBeaconReportingClient client) { unregister(client); }

    public boolean registerTrackingClient(INAOTrackingClient client, String key, ISensorRequestListener listener) {
        return register(client, key, TSENSORTYPE.WIFI, TSENSORTYPE.BLE);
    }

    public void unregisterTrackingClient(INAOTrackingClient client) { unregister(client); }

    public boolean registerCoverageClient(INAOCoverageClient client, String key, ISensorRequestListener listener) {
        return register(client, key, TSENSORTYPE.BLE);
    }

    public void unregisterCoverageClient(INAOCoverageClient client) { unregister(client); }

    public void setLocationClientPowerMode(TPOWERMODE mode, INAOLocationClient client) { setPowerMode(mode, client); }

    public void setGeofencingClientPowerMode(TPOWERMODE mode, INAOGeofencingClient client) { setPowerMode(mode, client); }

    public void setBeaconProximityClientPowerMode(TPOWERMODE mode, INAOProximityClient client) { setPowerMode(mode, client); }

    public void setAnalyticsClientPowerMode(TPOWERMODE mode, INAOAnalyticsClient client) { setPowerMode(mode, client); }

    public void setTrackingClientPowerMode(TPOWERMODE mode, INAOTrackingClient client) { setPowerMode(mode, client); }

    public void setCoverageClientPowerMode(TPOWERMODE mode, INAOCoverageClient client) { setPowerMode(mode, client); }

    synchronized void setPowerMode(TPOWERMODE mode, Object client) {
        powerModes.put(client, mode);
        TSENSORPOWERMODE sensorMode = getPowerMode() == TPOWERMODE.HIGH ? TSENSORPOWERMODE.HIGH : TSENSORPOWERMODE.LOW;
        for (ISensorProxy sensor : sensors.values()) sensor.setPowerMode(sensorMode);
    }

    /** HIGH as soon as one client asks for it. */
    public synchronized TPOWERMODE getPowerMode() {
        return powerModes.containsValue(TPOWERMODE.HIGH) || powerModes.isEmpty() ? TPOWERMODE.HIGH : TPOWERMODE.LOW;
    }

    public synchronized boolean hasServiceClients(String key) {
        return key.isEmpty() ? !clients.isEmpty() : clients.containsValue(key);
    }

    // ---- sensor data to fixes -------------------------------------------------------------------

    void onSensorData(TSENSORTYPE type, byte[] data) {
        if (data == null || Boolean.TRUE.equals(bypass.get(type))) return;
        if (type == TSENSORTYPE.BLE) {
            beacons(data);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            long time = in.readLong();
            if (type == TSENSORTYPE.LOCOS) {
                byte[] provider = new byte[in.readShort()];
                in.readFully(provider);
                double lat = in.readInt() / 1000000.0, lon = in.readInt() / 1000000.0, alt = in.readInt() / 1000.0;
                double accuracy = in.readShort() / 4.0;
                newFix(new LocationFix(time, lon, lat, alt, accuracy, 0, 0, false, false), "");
            } else if (type == TSENSORTYPE.WIFI) {
                int count = in.readInt();
                String best = null;
                int bestRssi = Integer.MAX_VALUE;
                for (int i = 0; i < count; i++) {
                    byte[] bssid = new byte[12];
                    in.readFully(bssid);
                    in.skipBytes(in.readShort() + 1);
                    int rssi = in.readShort();
                    in.readByte();
                    if (rssi < bestRssi) { bestRssi = rssi; best = new String(bssid, StandardCharsets.US_ASCII); }
                }
                if (best != null) wifiFix(time, best);
            }
        } catch (IOException e) {
            writeToLog("bad packet " + type);
        }
    }

    /**
     * iBeacon advertisements of the BLE packet (see AdvertisementPacket): proximity clients get each
     * beacon's range ("major-minor"), coverage clients an enter on the first site beacon and an exit
     * on the first batch without one.
     */
    void beacons(byte[] data) {
        ArrayList<String> seen = new ArrayList<>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readShort();
            for (int count = in.readShort(), i = 0; i < count; i++) {
                in.readLong();
                int rssi = 0;
                for (int entries = in.readUnsignedByte(), j = 0; j < entries; j++) {
                    int kind = in.readUnsignedByte();
                    byte[] value = new byte[in.readShort()];
                    in.readFully(value);
                    if (kind == 1) rssi = ((value[0] & 0xff) << 8) | (value[1] & 0xff);
                    if (kind == 5 && value.length >= 24 && value[0] == 0x4c && value[2] == 0x02 && value[3] == 0x15) {
                        StringBuilder uuid = new StringBuilder();
                        for (int k = 4; k < 20; k++) uuid.append(String.format("%02X", value[k]));
                        seen.add(uuid.toString());
                        String beacon = (((value[20] & 0xff) << 8) | (value[21] & 0xff)) + "-" + (((value[22] & 0xff) << 8) | (value[23] & 0xff));
                        int centimeters = (int) (100 * Math.pow(10, (rssi - 59) / 20.0));
                        for (Object client : clientList()) {
                            if (!(client instanceof INAOProximityClient)) continue;
                            ((INAOProximityClient) client).onBeaconRange(centimeters, beacon);
                            ((INAOProximityClient) client).onProximityChange(centimeters < 200 ? TBEACONSTATE.NEAR : TBEACONSTATE.FAR, beacon);
                        }
                    }
                }
            }
        } catch (IOException e) {
            writeToLog("bad packet BLE");
            return;
        }
        String siteBeacon = null;
        for (String key : clientKeys()) {
            for (String uuid : getUuidList(rootDir, key)) if (seen.contains(uuid.toUpperCase())) siteBeacon = uuid;
        }
        if ((siteBeacon != null) == coverageEntered) return;
        coverageEntered = siteBeacon != null;
        for (Object client : clientList()) {
            if (!(client instanceof INAOCoverageClient)) continue;
            if (coverageEntered) ((INAOCoverageClient) client).onBeaconCoverageEnter(siteBeacon);
            else ((INAOCoverageClient) client).onBeaconCoverageExit();
        }
    }

    synchronized ArrayList<Object> clientList() {
        return new ArrayList<>(clients.keySet());
    }

    void wifiFix(long time, String bssid) {
        for (String key : new ArrayList<>(clientKeys())) {
            JSONObject site = site(rootDir, key);
            JSONArray where = site.optJSONObject("aps") == null ? null : site.optJSONObject("aps").optJSONArray(bssid.toLowerCase());
            if (where != null) {
                currentSiteId = site.optInt("siteId");
                newFix(new LocationFix(time, where.optDouble(0), where.optDouble(1), where.optDouble(2), 5.0, 0, 0, false, true), site.optString("site"));
                return;
            }
        }
    }

    synchronized ArrayList<String> clientKeys() {
        return new ArrayList<>(new java.util.LinkedHashSet<>(clients.values()));
    }

    void newFix(LocationFix fix, String siteCode) {
        boolean first = lastFix == null;
        lastFix = fix;
        ArrayList<Object> all;
        synchronized (this) { all = new ArrayList<>(clients.keySet()); }
        String oldSite = currentSite;
        if (!siteCode.equals(oldSite)) currentSite = siteCode;
        for (Object client : all) {
            if (client instanceof INAOLocationClient) {
                INAOLocationClient c = (INAOLocationClient) client;
                if (!oldSite.isEmpty() && !siteCode.equals(oldSite)) c.onExitSite(oldSite);
                if (!siteCode.isEmpty() && !siteCode.equals(oldSite)) c.onEnterSite(siteCode);
                if (first) c.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
                c.onNewLocation(fix);
            } else if (client instanceof INAOGeofencingClient) {
                geofences((INAOGeofencingClient) client, clients.get(client), fix);
            }
        }
    }

    /** Enter when the fix is within a geofence's radius, exit when it leaves; alerts whose rule matches fire. */
    void geofences(INAOGeofencingClient client, String key, LocationFix fix) {
        JSONObject site = site(rootDir, key);
        JSONArray geofences = site.optJSONArray("geofences");
        for (int i = 0; geofences != null && i < geofences.length(); i++) {
            JSONObject g = geofences.optJSONObject(i);
            int id = g.optInt("id");
            double dy = (fix.getY() - g.optDouble("lat")) * 111320.0;
            double dx = (fix.getX() - g.optDouble("lon")) * 111320.0 * Math.cos(Math.toRadians(fix.getY()));
            boolean inside = Math.hypot(dx, dy) <= g.optDouble("radius");
            if (inside == insideGeofences.contains(id)) continue;
            TALERTRULE rule = inside ? TALERTRULE.ENTERGEOFENCERULE : TALERTRULE.EXITGEOFENCERULE;
            if (inside) insideGeofences.add(id); else insideGeofences.remove(Integer.valueOf(id));
            client.onGeofenceStatusChange(rule, id, g.optString("name"));
            for (NaoAlert alert : alerts(site.optJSONArray("alerts"))) {
                for (NAOAlertRule r : alert.rules) {
                    if (r.type == rule && r.regionId == id) client.onFireNaoAlert(alert, rule);
                }
            }
        }
    }

    public LocationFix getLastKnownLocation() { return lastFix; }

    public String getCurrentSiteCode() { return currentSite; }

    public String getCurrentSiteId() { return currentSite.isEmpty() ? "" : String.valueOf(currentSiteId); }

    public ArrayList<String> getCurrentZoneCode() { return new ArrayList<>(); }

    public ArrayList<String> getCurrentGroupCode() { return new ArrayList<>(); }

    public NAOGeofenceData getGeofenceData(int id) {
        for (String key : clientKeys()) {
            JSONObject site = site(rootDir, key);
            JSONArray geofences = site.optJSONArray("geofences");
            for (int i = 0; geofences != null && i < geofences.length(); i++) {
                JSONObject g = geofences.optJSONObject(i);
                if (g.optInt("id") == id) {
                    return new NAOGeofenceData(id, g.optString("code"), site.optInt("siteId"), 0, g.optString("name"), "", 0, "");
                }
            }
        }
        return null;
    }

    public String getDatabaseVersions() {
        StringBuilder versions = new StringBuilder();
        for (String key : clientKeys()) versions.append(key).append(':').append(site(rootDir, key).optString("version", "0")).append(' ');
        return versions.toString().trim();
    }

    // ---- site data ------------------------------------------------------------------------------

    public String getRootDir() { return rootDir; }

    public String getAppLocalDir(String key) {
        File dir = new File(rootDir + File.separator + key);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getAppFilePath(String key) { return getAppLocalDir(key) + File.separator + "app.json"; }

    public String getAppJsonStringByApikey(String key) { return site(rootDir, key).toString(); }

    public void setRootURL(String url) { rootUrl = url; }

    public String getRootURL() { return rootUrl == null ? getDefaultRootURL() : rootUrl; }

    /** Downloads the key's app.json from the root URL into the key's directory. */
    public void synchronizeData(String key, INAOSyncListener listener) {
        new Thread(() -> {
            String target = getAppFilePath(key);
            int code = synchroBroker.getFile(getRootURL() + "/sites/" + key + "/app.json", target + ".part");
            File part = new File(target + ".part");
            if (code == 200 && part.renameTo(new File(target))) {
                listener.onSyncSuccess();
            } else {
                part.delete();
                listener.onSyncFailure(NAOERRORCODE.GENERIC_ERROR, "synchronization failed: HTTP " + code);
            }
        }).start();
    }

    public void synchronizeMultiSitesData(String key, INAOSyncListener listener, Boolean allSites) { synchronizeData(key, listener); }

    public void synchronizeDataForSites(String key, INAOSyncListener listener, ArrayList<String> sites) { synchronizeData(key, listener); }

    // ---- the rest -------------------------------------------------------------------------------

    public synchronized void writeToLog(String message) { log.append(message).append('\n'); }

    public String getServiceState() { return clients.isEmpty() ? "IDLE" : "RUNNING"; }

    public void setMotionEvent(int event) { motionEvent = event; }

    public void setDebugCallback(IDebugCallback callback) { debugCallback = callback; }

    public void createGPSGeofenceManager(IGPSGeofencingManager manager, IOSLocationRequester requester) {
        gpsGeofencingManager = manager;
        osLocationRequester = requester;
    }

    public boolean fireButtonPressedAlert(String name, TALERTLEVEL level) {
        writeToLog("button " + name + " " + level);
        return !clients.isEmpty();
    }

    public IMeasureLogger getMeasureLogger() { return measureLogger; }

    public void setSensorBypass(TSENSORTYPE type, boolean bypassed) { bypass.put(type, bypassed); }

    public void setInstanceID(String id) { instanceId = id; }

    public void stopAndDestroyServices() {
        synchronized (this) { clients.clear(); powerModes.clear(); }
        stopSensors();
    }

    /** Told of a GPS fix near the sites: registers the site geofences with the OS geofencing manager. */
    public IOSLocationRequestListener getGeofencingOSManager() { return osManager(IGPSGeofencingManager.GEOFENCES_PROVIDER); }

    public IOSLocationRequestListener getPdbsManager() { return osManager(IGPSGeofencingManager.PDB_PROVIDER); }

    IOSLocationRequestListener osManager(String provider) {
        return new IOSLocationRequestListener() {
            @Override public void onLocationResponse(LocationFix fix, String key) {
                if (gpsGeofencingManager == null) return;
                ArrayList<GeofenceOS> list = IGPSGeofencingManager.PDB_PROVIDER.equals(provider)
                        ? getPdbsMetaCircle(rootDir, key, fix) : getGeofenceGPS(rootDir, key, fix);
                gpsGeofencingManager.registerGPSGeofences(list, provider);
            }
        };
    }

    public boolean hasTriggeredEnterSite() { return !currentSite.isEmpty(); }

    public boolean hasTriggeredEnterCoverage() { return coverageEntered; }

    boolean coverageEntered;

    /** Zips the directory's files and uploads them to the log server under the root URL. */
    public void uploadNAOLogDirectory(String packageName, String directory, ICallback callback) {
        ArrayList<String> files = new ArrayList<>();
        File[] list = new File(directory).listFiles();
        for (int i = 0; list != null && i < list.length; i++) if (list[i].isFile()) files.add(list[i].getAbsolutePath());
        ArrayList<String> params = new ArrayList<>();
        params.add("key");
        params.add(packageName + "/" + deviceInfo.getDeviceName() + "$");
        boolean ok = !files.isEmpty() && httpHelper.zipAndUploadFiles(files, rootDir + File.separator + "naolog.zip",
                getRootURL() + "/logs/upload", getRootURL() + "/logs", params);
        if (callback == null) return;
        if (ok) callback.onSuccess(directory); else callback.onFailure(directory);
    }

    public void uploadNAOLogInfo(String directory) { uploadNAOLogDirectory("", directory, null); }

    boolean beaconConfMissionInProgress;
    final Map<INAOBeaconConfClient, BeaconConfEngine> beaconConfClients = new HashMap<>();

    /** Gives the client its GATT listener and its beacon-configuration service (BeaconConfEngine). */
    public void registerBeaconConfSynchroClient(String key, INAOBeaconConfClient client, ISensorRequestListener listener) {
        BeaconConfEngine service = new BeaconConfEngine(this, client);
        synchronized (this) { beaconConfClients.put(client, service); }
        client.setBeaconConfGattListener(service.gattListener);
        client.setBeaconConfService(service);
    }

    public void unregisterBeaconConfSynchroClient(INAOBeaconConfClient client) {
        BeaconConfEngine service;
        synchronized (this) { service = beaconConfClients.remove(client); }
        if (service != null) service.stopMission();
    }

    /** Whether a beacon configuration mission runs (the BLE sensor then flushes every 50 ms). */
    public boolean isCurrentBeaconConfMissionInProgress() { return beaconConfMissionInProgress; }
}
