package com.fenletia.officealive.my;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenletia.officealive.MainActivity;
import com.fenletia.officealive.R;
import com.fenletia.officealive.MobileKeyMonitoringService$typeCallback;
import com.fenletia.officealive.openApi.OpenApi;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.internal.ProvisionedEndpoint;
import com.cyvirio.ace.ACSDK;
import com.selbevia.origo.OrigoLorvoTorImpl;
import app.network.api.ApiClient;
import com.selbevia.origo.api.LorvoTorManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selbevia.origo.api.OrigoLorvoTor;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.OrigoLorvoTorProgressCallback;
import com.selbevia.origo.api.OrigoMobileKey;
import com.selbevia.origo.api.ScanController;

import android.text.format.DateFormat;

import com.fenletia.officealive.LastModifiedComparator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.ble.ReaderSessionListener;
import app.ble.ReaderSessionObserver;
import app.ble.SeamlessTrigger;
import app.config.AceConfiguration;
import app.hce.EventTracker;
import app.hce.HceSessionListener;
import app.hce.NfcConfigWrapper;
import app.logging.DefaultReaderConnectionController;
import notifications.NotificationFactory;
import app.policy.ItemParams;
import app.util2.LogWrapper;
import history.HistoryLog;
import logging.AppLogger;

/**
 * The app's Application: the app context for the screens and tasks, the mobile-key SDK and the
 * app's view of its keys, and the analytics messages of the screens. It is the callback of the
 * SDK calls it starts; callbackType says which call a completion belongs to.
 */
public class MyApplication extends Application implements OrigoLorvoTorProgressCallback, ReaderSessionObserver, EventTracker {
    private static final String TAG = "MyApplication";
    public static final int REQUEST_LOCATION = 101;

    public static Context appContext;
    public static MyApplication instance;
    private static String fcmToken = "";

    public MainActivity mainActivity;
    public Activity settingActivity;

    /** The mobile-key SDK; endpointManager is the same object, used for endpoint setup. */
    public OrigoLorvoTor lorvoTor;
    public OrigoLorvoTor endpointManager;
    public MobileKeyMonitoringService$typeCallback callbackType;
    public boolean endpointUpdating = false;

    public List<OrigoMobileKey> mobileKeyList = new ArrayList<>();
    /** The first key's card number, or "NULL" while the endpoint holds no key. */
    public String mobileKeyInfo = "NULL";

    /** When the current reader opening (BLE or NFC) began, and the history the openings are written to. */
    public long sessionStartTime;
    public final HistoryLog historyLog = new HistoryLog();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        Bundle settings = settings();
        AceConfiguration.Builder ace = new AceConfiguration.Builder(this);
        ace.key = settings.getString("com.cyvirio.ace.SDK_KEY");
        ACSDK.configure(new AceConfiguration(ace));
        LorvoTorManager.initialize(this, settings.getString("com.selbevia.origo.APPLICATION_ID", ""), versionName());
        MobileKeysApi.getInstance().initialize(new ProvisionedEndpoint(this,
                settings.getString("com.selbevia.origo.PROVISIONING_URL", "")),
                new DefaultReaderConnectionController(this, scanConfiguration(settings), new NfcConfigWrapper.ConfigBuilder().build()));
        ApiClient.getInstance().baseUrl = settings.getString("com.selbevia.origo.PROVISIONING_URL", "") + "/";
        lorvoTor = endpointManager = LorvoTorManager.getInstance().lorvoTorImpl = new OrigoLorvoTorImpl(MobileKeysApi.getInstance().getLorvoTor(), this);
        HceSessionListener hceListener = new HceSessionListener(this);
        hceListener.hostApp = this;
        hceListener.connectionCallback.registerReceiver(hceListener);
        // Push needs the Firebase project settings; without them the app runs with no token.
        if (FirebaseApp.initializeApp(this) != null) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> fcmToken = token);
        }
        ReaderSessionListener readerSessionListener = new ReaderSessionListener(this);
        readerSessionListener.application = this;
        readerSessionListener.connectionCallback.registerReceiver(readerSessionListener);
    }

    /** The app's settings: the manifest's meta-data. */
    private Bundle settings() {
        try {
            Bundle data = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data != null ? data : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** The reader scan: central mode, the reader service of the settings (lock service code 1), the app's seamless trigger. */
    private static ScanConfiguration scanConfiguration(Bundle settings) {
        UuidPair reader = new UuidPair(UUID.fromString(settings.getString("com.selbevia.origo.READER_SERVICE_UUID")),
                UUID.fromString(settings.getString("com.selbevia.origo.READER_CHARACTERISTIC_UUID")));
        return new ScanConfiguration(BluetoothMode.CENTRAL, Collections.singletonMap(1, reader), ScanMode.OPTIMIZE_PERFORMANCE,
                Collections.singletonList(new SeamlessTrigger().getOpeningTrigger()));
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The push token that the portal's login and user check send, "" until one was given. */
    public static String getFcmToken() {
        return fcmToken;
    }

    /** The signed-in user's id, "NULL" when nobody is signed in. */
    public static String getSignedInUserId() {
        String token = OpenApi.apiToken;
        return token == null || token.isEmpty() ? "NULL" : token;
    }

    /** Tells analytics that a screen was shown. */
    public static void sendAcsMessage(final Activity activity, final String pageName) {
        AppLogger.log(TAG, "page : " + pageName);
        ACSDK.send(new ItemParams() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public String getEventName() {
                return pageName;
            }
        });
    }

    /** Re-reads the keys of the endpoint; with none mobileKeyInfo is "NULL". */
    public void refreshLorvoTor() {
        List<OrigoMobileKey> keys = new ArrayList<>();
        if (lorvoTor != null) {
            try {
                if (lorvoTor.isEndpointSetupComplete()) {
                    keys = lorvoTor.listLorvoTor();
                }
            } catch (OrigoLorvoTorException e) {
                AppLogger.log(TAG, "listLorvoTor failed : " + e.getErrorCode());
            }
        }
        mobileKeyList = keys;
        mobileKeyInfo = keys.isEmpty() ? "NULL" : String.valueOf(keys.get(0).getCardNumber());
        AppLogger.log(TAG, "mobile keys : " + keys.size() + " " + mobileKeyInfo);
    }

    /** Asks the SDK to update the endpoint from the server; the keys are re-read when it ends. */
    public void updateEndpoint2() {
        if (lorvoTor == null) return;
        callbackType = MobileKeyMonitoringService$typeCallback.enum_EndpointUpdate;
        endpointUpdating = true;
        lorvoTor.endpointUpdate(this);
    }

    /** Removes the endpoint and its keys (the web page's delete of the mobile ID). */
    public void unregisterEndpoint() {
        if (lorvoTor == null) return;
        callbackType = MobileKeyMonitoringService$typeCallback.enum_UnregisterEndpoint;
        stopBleScanning();
        lorvoTor.unregisterEndpoint(this);
    }

    @Override
    public void handleLorvoTorTransactionCompleted() {
        AppLogger.log(TAG, "completed : " + callbackType);
        if (callbackType == MobileKeyMonitoringService$typeCallback.enum_Startup) {
            updateEndpoint2();
            return;
        }
        endpointUpdating = false;
        refreshLorvoTor();
        updateScanningState();
    }

    @Override
    public void handleLorvoTorTransactionFailed(OrigoLorvoTorException exception) {
        AppLogger.log(TAG, "failed : " + callbackType + " " + exception.getErrorCode());
        endpointUpdating = false;
    }

    @Override
    public void handleLorvoTorTransactionProgress() {
        AppLogger.log(TAG, "progress : " + callbackType);
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions that reader scanning needs: Bluetooth scan/connect from Android 12, location before. */
    public boolean hasScanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return hasLocationPermission();
    }

    /** Whether the location permission is granted; if not, the main screen asks for it. */
    public boolean checkPermissionState() {
        if (hasLocationPermission()) return true;
        if (mainActivity != null) {
            ActivityCompat.requestPermissions(mainActivity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        return false;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * With a key, NFC openings are switched on and the SDK's reader scan (its scan service, in the foreground)
     * runs while the scan permissions and Bluetooth are there; without, the scan is stopped.
     */
    public void updateScanningState() {
        AppLogger.log(TAG, "updateScanningState");
        if (mobileKeyList.isEmpty()) {
            stopBleScanning();
            return;
        }
        ScanController scanController = LorvoTorManager.getInstance().getScanController();
        scanController.enableHce();
        if (hasScanPermissions() && isBluetoothEnabled()) {
            scanController.startForeground(NotificationFactory.createNotification(this, getString(R.string.app_name),
                    getString(R.string.app_name), android.R.drawable.ic_dialog_info, NotificationFactory.getChannelId(this)));
        } else {
            stopBleScanning();
        }
    }

    /** Stops the SDK's reader scan, if it runs. */
    public void stopBleScanning() {
        AppLogger.log(TAG, "stopBleScanning");
        if (MobileKeysApi.getInstance().getReaderConnectionController().isScanning()) {
            LorvoTorManager.getInstance().getScanController().stopScanAll();
        }
    }

    /** A reader opening began (the connection listeners set sessionStartTime first). */
    @Override
    public void startSession() {
        AppLogger.log(TAG, "startSession");
        historyLog.prepare();
    }

    @Override
    public void onHceSessionOpenedOfEventTracker() {
        sessionStartTime = System.currentTimeMillis();
        startSession();
    }

    /** An NFC opening ended: its history entry, with how long it took. */
    @Override
    public void onHceSessionClosedOfEventTracker(int hceReasonCode) {
        long now = System.currentTimeMillis();
        HistoryLog.addEntry(DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString(), "NFC " + hceReasonCode,
                "NFC; " + (now - sessionStartTime) / 1000.0, getSignedInUserId());
    }

    /** The mobile-key SDK, for the key list. */
    public OrigoLorvoTor getLorvoTor() {
        return lorvoTor;
    }

    /** Keeps the push token that Firebase hands to the messaging service. */
    public static void setFcmToken(String token) {
        fcmToken = token;
    }

    /** The log screen's rows: when each log file was last written, its name, its text. */
    public List<String> sendTimeList = new ArrayList<>();
    public List<String> message1List = new ArrayList<>();
    public List<String> message2List = new ArrayList<>();

    /** Fills the log screen's rows from the app's log files (LogWrapper), newest first. */
    @SuppressWarnings("unchecked")
    public void showDatabase(String table) {
        AppLogger.log(TAG, "showDatabase : " + table);
        sendTimeList.clear();
        message1List.clear();
        message2List.clear();
        File[] files = LogWrapper.logDirectory == null ? null : new File(LogWrapper.logDirectory).listFiles();
        if (files == null) return;
        Arrays.sort(files, Collections.reverseOrder(new LastModifiedComparator()));
        for (File file : files) {
            if (!file.getName().endsWith(".txt")) continue;
            try {
                message2List.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                message2List.add(String.valueOf(e.getMessage()));
            }
            sendTimeList.add(DateFormat.format("yyyy-MM-dd HH:mm:ss", file.lastModified()).toString());
            message1List.add(file.getName());
        }
    }
}
