/*
 * Shows a mobile key card from the "cardnum" and "label" intent extras, or a no-key message if
 * both are missing. For a card it also lists reasons why Bluetooth access may not work. onCreate
 * picks the state and starts one background task, CardCountTask for no key or MobileKeyUserTask
 * for a key. It then registers receivers for Bluetooth state and location provider changes, and
 * those receivers, like onResume, call updatePermissionMessage again. The refresh button shows a
 * progress overlay, stops BLE scanning, calls applicationStartup on the app's lorvoTor when it
 * exists, and hides the overlay 2 seconds later. onDestroy unregisters both receivers.
 */
package com.fenletia.officealive;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.BaseActivity;
import app.ui.CardCountTask;
import app.ui.HidSettings;
import app.ui.HideProgressTask;
import app.ui.MobileKeyUserTask;
import com.selbevia.origo.api.OrigoLorvoTor;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.my.MyProgressBar;
import text.MessageBuilder;
import logging.AppLogger;
import util.NameUtils;

public class MobileKeyActivity extends BaseActivity implements View.OnClickListener {
    public MyApplication app = null;
    public static final int defaultCode = 0;

    public View progressLayout;
    /**
     * Set just before a task is started so that onCreate starts only one of the two tasks.
     */
    public boolean requested = false;
    /**
     * updatePermissionMessage returns at once while this is false, so the no-key screen never
     * fills the error text.
     */
    public boolean hasCardData = false;

    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("MobileKeyActivity", "onCreate");

        setContentView(R.layout.activity_mobile_key);

        app = (MyApplication) getApplicationContext();

        progressLayout = findViewById(R.id.layoutProgress);
        MyProgressBar.setupProgressBar(this, progressLayout);

        findViewById( R.id.back_button).setOnClickListener(this);

        findViewById( R.id.refresh_button).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        final TextView tvNoKey = findViewById(R.id.tvNoKey);
        final RelativeLayout rlMobileKey = findViewById(R.id.rlMobileKey);
        final TextView tvNoKey2 = findViewById(R.id.tvNoKey2);

        TextView tvMobileKeyCardNumer = findViewById(R.id.tvMobileKeyCardNumer);
        TextView tvMobileKeyLabel = findViewById(R.id.tvMobileKeyLabel);

        Intent intent = getIntent();
        String cardnum = intent.getStringExtra("cardnum");
        if( cardnum != null ) {
            tvMobileKeyCardNumer.setText(cardnum);
        }
        String label = intent.getStringExtra("label");
        if( label != null ) {
            tvMobileKeyLabel.setText(label);
        }

        TextView tvPermissionErrorMsg = findViewById(R.id.tvPermissionErrorMsg);

        // All four views are hidden first, and each branch below then shows only the ones it
        // needs.
        rlMobileKey.setVisibility(View.GONE);
        tvNoKey.setVisibility(View.GONE);
        tvNoKey2.setVisibility(View.GONE);
        tvPermissionErrorMsg.setVisibility(View.GONE);

        // Both extras must be null or empty for the no-key state: cardnum "" with label null gives
        // no key, while cardnum "1234" with label null shows the card.
        if( (cardnum == null || cardnum.length() == 0) && (label == null || label.length() == 0) ) {
            hasCardData = false;

            rlMobileKey.setVisibility(View.GONE);
            tvNoKey.setVisibility(View.VISIBLE);
            tvNoKey2.setVisibility(View.VISIBLE);
            tvPermissionErrorMsg.setVisibility(View.GONE);
            if( !requested ) {
                requested = true;
                CardCountTask task = new CardCountTask(this);
                Integer integerObj = 1;
                task.execute(integerObj);
            }
        } else {

            rlMobileKey.setVisibility(View.VISIBLE);
            tvNoKey.setVisibility(View.GONE);
            tvNoKey2.setVisibility(View.GONE);
            tvPermissionErrorMsg.setVisibility(View.VISIBLE);

            if( !requested ) {
                requested = true;
                MobileKeyUserTask mobileKeyUserTask = new MobileKeyUserTask(this);
                Integer integerObj = 2;
                mobileKeyUserTask.execute(integerObj);
            }

            // This must be true before the call below, because updatePermissionMessage returns
            // early while hasCardData is false.
            hasCardData = true;

            updatePermissionMessage();
        }

        // The filter matches both provider actions, but locationReceiver only acts on
        // PROVIDERS_CHANGED_ACTION.
        IntentFilter locationFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        locationFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);

        // The registerReceiver overload that takes a flags argument exists from API 26, so older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 26 ){
            registerReceiver( bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_NOT_EXPORTED );
            registerReceiver( locationReceiver, locationFilter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver( bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED) );
            registerReceiver( locationReceiver, locationFilter );
        }

        app.sendAcsMessage(this, "모바일 사원증 화면" );
    }

    @Override
    public final void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    @SuppressLint("NewApi")
    public final void onResume() {
       super.onResume();

        updatePermissionMessage();

   }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLogger.log("MobileKeyActivity", "onDestroy() ");
        // Each unregister is wrapped in its own try, and a thrown exception is ignored, so a
        // failure on the first one does not stop the second.
        try {
            unregisterReceiver(bluetoothReceiver);
        }catch(Exception e) {
        }
        try {
            unregisterReceiver(locationReceiver);
        }catch(Exception e) {
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Recomputes the permission text when the location providers change, so turning location on or
     * off updates the screen while it is open.
     */
    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                updatePermissionMessage();

                LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // GPS 프로바이더 확인
                lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // 네트워크 프로바이더 확인
                lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        }
    };

    /**
     * Recomputes the permission text whenever the Bluetooth adapter changes state.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                updatePermissionMessage();

                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            }
       }
    };

    @Override
    public void onClick(View v) {
         switch (v.getId()) {
            // Both back and close leave through onBackPressed and return without touching the
            // progress overlay.
            case R.id.back_button:
            case R.id.btnClose:
                onBackPressed();
                return;
            case R.id.refresh_button:
            {
                MyProgressBar.showCircleProgress(this, this.progressLayout);

                app.stopBleScanning();

                OrigoLorvoTor lorvoTor = app.lorvoTor;
                // When lorvoTor is null the startup is only logged, but the overlay is still
                // hidden by the delayed task below.
                if (lorvoTor == null) {
                    AppLogger.log("MyApplication", " lorvoTorStartup!!! : lorvoTor is NULL");
                } else {
                    app.callbackType = MobileKeyMonitoringService$typeCallback.enum_Startup;
                    lorvoTor.applicationStartup(app);
                }

                Handler handler = new Handler(Looper.getMainLooper());
                // The overlay is hidden after a fixed 2000 ms, whether or not applicationStartup
                // has finished by then.
                handler.postDelayed(new HideProgressTask(this), 2000);
                break;
            }
        }
    }

    @SuppressLint("NewApi")
    public final void updatePermissionMessage() {
        if( !hasCardData )
            return;

        final TextView tvPermissionErrorMsg = findViewById(R.id.tvPermissionErrorMsg);

        // Starts empty; each problem adds a line beginning with "- ", so when nothing is wrong the
        // text view is set to an empty string.
        String errmsg = "";

        // 변수 선언
        LocationManager lm;
        boolean enabledLocation;
        // 변수 초기화
        lm = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);

        // From API 28 one call reports whether location is on; on older versions location counts
        // as on if either the network or the GPS provider is enabled.
        if (Build.VERSION.SDK_INT >= 28) {
            enabledLocation = lm.isLocationEnabled();
        } else {
            // 네트워크 또는 GPS 프로바이더 확인
            enabledLocation = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        if( !enabledLocation ) {
            errmsg = "- 블루투스가 작동하려면 위치 서비스를 활성화해야 합니다.";
        }

        if( !(BluetoothAdapter.getDefaultAdapter().isEnabled()) ) {
            errmsg = NameUtils.concat(errmsg, "\n- 블루투스가 꺼져 있습니다.");
        }

        // Below API 29 this stays false, so a device holding scan permissions there still gets the
        // foreground note unless twist-and-go mode is on.
        boolean enabledBBackgroundLocation = false;
        if( Build.VERSION.SDK_INT >= 29 ) {
            int location_background_status = ContextCompat.checkSelfPermission(MobileKeyActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            if (location_background_status == PackageManager.PERMISSION_GRANTED) {
                enabledBBackgroundLocation = true;
            }

            AppLogger.log("MobileKeyActivity", "backgroundLocationPermissionApproved : " + enabledBBackgroundLocation);
        } else {
        }

        // Only mode 1 turns on twist-and-go; mode 0 and any other value leave it false.
        int mode = HidSettings.getOpeningMode();
        boolean enableTwistAndGo = false;
        if( mode == 0 )
            enableTwistAndGo = false;
        else if( mode == 1 )
            enableTwistAndGo = true;

        // reason becomes PERMISSION_GRANTED only when scan permissions are held.
        int reason = -1;
        if (app.hasScanPermissions()) {
            AppLogger.log("MobileKeyActivity", "isHavePermission");
            reason = PackageManager.PERMISSION_GRANTED;
        }

        // There are three outcomes. With scan permissions and background location, nothing is
        // added. With scan permissions but no background location and mode 0, the foreground line
        // is added, while mode 1 adds nothing. Without scan permissions, the location-permission
        // line is added.
        if (reason == PackageManager.PERMISSION_GRANTED && enabledBBackgroundLocation ) {
            //reason이 grant상태이고, 악세스 설정상 항상허용인 경우
            AppLogger.log("MobileKeyActivity", "항상 허용");
        } else if (reason == PackageManager.PERMISSION_GRANTED && !enabledBBackgroundLocation) {
            AppLogger.log("MobileKeyActivity", "앱을 사용하는 동안" );
            //reason이 grant상태이고, 엑세스 설정에서 앱을 사용하는 동안인 경우
            // 트위스트 앤 고 모드가 아니면 포그라운드 안내 추가
            if( !enableTwistAndGo ) {
                errmsg = MessageBuilder.build(errmsg).append("\n- 모바일 액세스를 사용하려면 앱이 포그라운드에 있어야 합니다.").toString();
            }
        }
        else {
            AppLogger.log("MobileKeyActivity", "허용된 권한 없음");
            errmsg = errmsg + "\n- 블루투스가 작동하려면 위치 권한이 필요합니다.";
        }

        tvPermissionErrorMsg.setText(errmsg);
    }
}
