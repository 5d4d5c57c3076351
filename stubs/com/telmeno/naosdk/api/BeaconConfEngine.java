/*
 * STAND-IN for a host: the beacon-configuration part of the native indoor-positioning engine
 * (see INAOServiceManager). One is made per registered INAOBeaconConfClient. It downloads the
 * site's missions from the client's cloud URL, configures a beacon over the client's GATT
 * interface (connect, discover, read the firmware revision, write the configuration's attributes,
 * disconnect), asks for a firmware update when the mission names another firmware than the one
 * read, and posts the results as the mission reports.
 *
 * Its own cloud format (read by this stand-in only), GET <cloudURL>/sites/<siteId>/missions?token=T:
 *   {"missions":[{"id":1, "name":"N",
 *     "beacons":[{"id":10, "mac":"00:11:22:33:44:55", "babid":7, "label":"L", "number":1}],
 *     "configuration":{"id":5, "name":"C", "firmwareId":2,
 *        "attributes":[{"name":"txPower", "uuid":"<uuid>", "type":"UINT8", "category":"ADVERTISING", "value":"<hex>"}]},
 *     "firmware":{"version":"2.0", "zip":"<url of the DFU zip>"}}]}          ("firmware" is optional)
 * Reports: POST <cloudURL>/sites/<siteId>/reports, form fields token and report (a JSON array).
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.fota.AttributeCategory;
import com.telmeno.naosdk.fota.AttributeType;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconAttribute;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.gatt.GattAction;
import com.telmeno.naosdk.gatt.GattInterface;
import com.telmeno.naosdk.gatt.INAOGattListener;
import com.telmeno.naosdk.gatt.TGATTACTION;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class BeaconConfEngine extends IBeaconConfService {
    /** Firmware Revision String of the Bluetooth Device Information service. */
    static final String FIRMWARE_REVISION = "00002A26-0000-1000-8000-00805F9B34FB";

    final INAOServiceManager engine;
    final INAOBeaconConfClient client;
    IBeaconConfListener listener;
    GattInterface gatt;
    String cloudToken = "";
    int siteId;
    BLESettings bleSettings;
    JSONArray missions = new JSONArray();
    int currentMission = -1;
    final Map<Integer, MissionState> missionStates = new HashMap<>();
    final Map<String, BeaconState> beaconStates = new HashMap<>();
    final Map<String, Job> jobs = new HashMap<>();
    final Map<String, Integer> positions = new HashMap<>();
    final JSONArray reports = new JSONArray();

    /** One beacon being configured: what is left to do on it and what it was told. */
    static final class Job {
        Beacon beacon;
        int missionId;
        int position;
        BeaconConfiguration configuration;
        final ArrayDeque<GattAction> actions = new ArrayDeque<>();
        final HashMap<String, String> changes = new HashMap<>();
        HashSet<String> available = new HashSet<>();
        String version = "";
    }

    BeaconConfEngine(INAOServiceManager engine, INAOBeaconConfClient client) {
        this.engine = engine;
        this.client = client;
    }

    @Override public synchronized void setBeaconConfListener(IBeaconConfListener listener) { this.listener = listener; }

    @Override public synchronized void setGattInterface(GattInterface gattInterface) { this.gatt = gattInterface; }

    @Override public synchronized void setCloudToken(String token) { this.cloudToken = token; }

    @Override public synchronized void setSiteID(int siteId) { this.siteId = siteId; }

    @Override public synchronized void setBLESettings(BLESettings settings) { this.bleSettings = settings; }

    @Override public synchronized BLESettings getBLESettings() { return bleSettings; }

    String sitesUrl() { return client.getCloudURL() + "/sites/" + siteId; }

    @Override
    public void downloadMissions() {
        String text = engine.httpHelper.getText(sitesUrl() + "/missions?token=" + cloudToken);
        ArrayList<BeaconConfMission> found = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(text).getJSONArray("missions");
            synchronized (this) { missions = array; }
            for (int i = 0; i < array.length(); i++) {
                found.add(new BeaconConfMission(array.getJSONObject(i).getInt("id"), array.getJSONObject(i).optString("name")));
            }
        } catch (JSONException e) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, "missions download failed");
            return;
        }
        listener.onMissionsFound(found);
    }

    synchronized JSONObject mission(int missionId) {
        for (int i = 0; i < missions.length(); i++) {
            if (missions.optJSONObject(i).optInt("id") == missionId) return missions.optJSONObject(i);
        }
        return new JSONObject();
    }

    @Override
    public ArrayList<Beacon> getBeaconsFromMission(int missionId) {
        ArrayList<Beacon> list = new ArrayList<>();
        JSONArray beacons = mission(missionId).optJSONArray("beacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            JSONObject b = beacons.optJSONObject(i);
            list.add(new Beacon(b.optInt("id"), b.optString("mac"), b.optLong("babid"), b.optString("label"), b.optInt("number")));
        }
        return list;
    }

    @Override
    public BeaconConfiguration getBeaconConfToSynchronize(int missionId, int beaconId) {
        JSONObject conf = mission(missionId).optJSONObject("configuration");
        if (conf == null) return null;
        ArrayList<BeaconAttribute> attributes = new ArrayList<>();
        JSONArray array = conf.optJSONArray("attributes");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            attributes.add(new BeaconAttribute(a.optString("name"), a.optString("uuid"), AttributeType.valueOf(a.optString("type")),
                    hex(a.optString("value")), AttributeCategory.valueOf(a.optString("category"))));
        }
        return new BeaconConfiguration(conf.optInt("id"), conf.optString("name"), conf.optInt("firmwareId"), attributes);
    }

    @Override
    public synchronized MissionState getMissionState(int missionId) {
        MissionState state = missionStates.get(missionId);
        return state == null ? MissionState.NOT_STARTED : state;
    }

    @Override
    public synchronized BeaconState getBeaconState(int missionId, int beaconId) {
        for (Beacon beacon : getBeaconsFromMission(missionId)) {
            if (beacon.id == beaconId && beaconStates.containsKey(beacon.macAddress)) return beaconStates.get(beacon.macAddress);
        }
        return BeaconState.TO_CONFIGURE;
    }

    @Override
    public void startMission(int missionId, boolean restart) {
        synchronized (this) {
            if (restart) {
                for (Beacon beacon : getBeaconsFromMission(missionId)) beaconStates.remove(beacon.macAddress);
            }
            currentMission = missionId;
            missionStates.put(missionId, MissionState.IN_PROGRESS);
            engine.beaconConfMissionInProgress = true;
        }
        listener.onMissionStateChanged(missionId, MissionState.IN_PROGRESS);
    }

    @Override
    public void stopMission() {
        int missionId;
        ArrayList<String> updating = new ArrayList<>();
        synchronized (this) {
            missionId = currentMission;
            if (missionId < 0) return;
            currentMission = -1;
            missionStates.put(missionId, MissionState.STOPPED);
            engine.beaconConfMissionInProgress = false;
            for (Map.Entry<String, BeaconState> e : beaconStates.entrySet()) {
                if (e.getValue() == BeaconState.DFU_IN_PROGRESS) updating.add(e.getKey());
            }
        }
        for (String mac : updating) listener.onBeaconDfuAbort(mac);
        listener.onMissionStateChanged(missionId, MissionState.STOPPED);
    }

    @Override
    public void synchronizeBeaconListWithConf(ArrayList<Beacon> beacons, BeaconConfiguration configuration, BLESettings settings, boolean forced) {
        for (Beacon beacon : beacons) synchronizeBeaconWithConf(beacon, configuration, settings, forced);
    }

    /** Queues a read of the firmware revision and a write per attribute, then connects. */
    @Override
    public void synchronizeBeaconWithConf(Beacon beacon, BeaconConfiguration configuration, BLESettings settings, boolean forced) {
        Job job = new Job();
        job.beacon = beacon;
        job.configuration = configuration;
        synchronized (this) {
            for (int i = 0; i < missions.length(); i++) {
                ArrayList<Beacon> list = getBeaconsFromMission(missions.optJSONObject(i).optInt("id"));
                for (int p = 0; p < list.size(); p++) {
                    if (list.get(p).id == beacon.id) { job.missionId = missions.optJSONObject(i).optInt("id"); job.position = p; }
                }
            }
            job.actions.add(new GattAction(beacon.macAddress, FIRMWARE_REVISION, null, TGATTACTION.READ));
            for (BeaconAttribute attribute : configuration.attributeSet) {
                job.actions.add(new GattAction(beacon.macAddress, attribute.uuid, attribute.value, TGATTACTION.WRITE));
                job.changes.put(attribute.name, hex(attribute.value));
            }
            jobs.put(beacon.macAddress, job);
            positions.put(beacon.macAddress, job.position);
        }
        state(job, BeaconState.CONNECTING);
        if (!gatt.connect(beacon.macAddress, settings != null && settings.isAutoConnect)) finish(job, BeaconState.ERROR);
    }

    void state(Job job, BeaconState state) {
        synchronized (this) { beaconStates.put(job.beacon.macAddress, state); }
        listener.onBeaconStateChanged(job.position, state);
    }

    synchronized Job job(String mac) { return jobs.get(mac); }

    /** Runs the beacon's next action; with none left its configuration is done. */
    void next(Job job) {
        GattAction action;
        synchronized (this) { action = job.actions.poll(); }
        if (action == null) {
            listener.onMissionChanges(job.missionId, job.changes);
            finish(job, BeaconState.CONFIGURED);
            return;
        }
        if (action.type == TGATTACTION.READ) {
            if (!job.available.contains(action.characteristicUUID)) { next(job); return; }
            if (!gatt.read(action.deviceId, "", action.characteristicUUID)) finish(job, BeaconState.ERROR);
        } else if (!gatt.write(action.deviceId, "", action.characteristicUUID, action.value)) {
            finish(job, BeaconState.ERROR);
        }
    }

    void finish(Job job, BeaconState state) {
        synchronized (this) { jobs.remove(job.beacon.macAddress); }
        report(job.beacon.macAddress, state);
        state(job, state);
        gatt.disconnect(job.beacon.macAddress);
    }

    synchronized void report(String mac, BeaconState state) {
        try {
            reports.put(new JSONObject().put("beacon", mac).put("state", state.name()));
        } catch (JSONException ignored) {
        }
    }

    /** The mission names a firmware other than the beacon's: download it and hand the update to the client. */
    boolean firmwareUpdate(Job job) {
        JSONObject firmware = mission(job.missionId).optJSONObject("firmware");
        if (firmware == null || firmware.optString("version").equals(job.version)) return false;
        String zip = engine.getAppLocalDir("beaconconf") + File.separator + "firmware-" + firmware.optString("version") + ".zip";
        if (engine.synchroBroker.getFile(firmware.optString("zip"), zip) != 200) return false;
        synchronized (this) { jobs.remove(job.beacon.macAddress); }
        gatt.disconnect(job.beacon.macAddress);
        state(job, BeaconState.DFU_IN_PROGRESS);
        listener.onBeaconDfuExecute(job.beacon.macAddress, job.beacon.label, zip);
        return true;
    }

    final INAOGattListener gattListener = new INAOGattListener() {
        @Override public void onConnected(String mac) {
            Job job = job(mac);
            if (job == null) return;
            state(job, BeaconState.CONFIGURING);
            if (!gatt.discoverServices(mac)) finish(job, BeaconState.ERROR);
        }

        @Override public void onDisconnected(String mac) {
            Job job = job(mac);
            if (job != null) finish(job, BeaconState.ERROR);
        }

        @Override public void onServicesDiscovered(String mac, HashSet<String> uuids) {
            Job job = job(mac);
            if (job == null) return;
            job.available = uuids;
            next(job);
        }

        @Override public void onReadAttribute(String mac, String uuid, byte[] data) {
            Job job = job(mac);
            if (job == null) return;
            if (FIRMWARE_REVISION.equals(uuid)) {
                job.version = new String(data).trim();
                listener.onBeaconVersionFound(job.position, new BluespotVersion(job.version));
                if (firmwareUpdate(job)) return;
            }
            next(job);
        }

        @Override public void onWriteAttribute(String mac, String uuid) {
            Job job = job(mac);
            if (job != null) next(job);
        }

        @Override public void onGattError(String mac, int code) {
            Job job = job(mac);
            if (job != null) finish(job, BeaconState.ERROR);
        }
    };

    synchronized int position(String mac) {
        Integer position = positions.get(mac);
        return position == null ? -1 : position;
    }

    @Override public void onDfuProgress(String mac, int progress) { listener.onBeaconDfuProgress(position(mac), progress); }

    @Override
    public void onDfuComplete(String mac) {
        synchronized (this) { beaconStates.put(mac, BeaconState.DFU_DONE); }
        report(mac, BeaconState.DFU_DONE);
        listener.onBeaconStateChanged(position(mac), BeaconState.DFU_DONE);
    }

    @Override
    public void onDfuError(String mac) {
        synchronized (this) { beaconStates.put(mac, BeaconState.ERROR); }
        report(mac, BeaconState.ERROR);
        listener.onBeaconStateChanged(position(mac), BeaconState.ERROR);
    }

    @Override
    public void sendMissionsReports() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", cloudToken);
        synchronized (this) { params.put("report", reports.toString()); }
        if (engine.httpHelper.postText(sitesUrl() + "/reports", params).isEmpty()) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, "mission reports not sent");
            return;
        }
        synchronized (this) { while (reports.length() > 0) reports.remove(0); }
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static String hex(byte[] bytes) {
        return bytes.length == 0 ? "" : String.format("%0" + 2 * bytes.length + "X", new BigInteger(1, bytes));
    }
}
