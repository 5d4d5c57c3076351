/*
 * Shows a settings screen for the mobile access key feature and fills in a diagnostics panel.
 * onCreate wires the click handlers, restores the twist-and-go switch from shared preferences and
 * reports the screen through app.sendAcsMessage. onResume runs each time the screen returns and
 * rebuilds the opening mode, the permission label and a text block. That block lists the first
 * MobileKeyFragment's keys along with Bluetooth, GPS, permission and NFC state. Log handling is
 * reached through a button or five taps on the title: showLogOptions offers viewing or mailing the
 * log, and sendLogByEmail mails the oldest .txt file in the log directory.
 */
package com.fenletia.officealive;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selbevia.origo.api.OrigoMobileKey;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.my.MyProgressBar;

import java.io.File;
import java.util.Arrays;

import app.dialogs.OkCancelDialog;
import app.keys4.MobileKeyFragment;
import app.ui.BaseActivity;
import app.ui.HidSettings;
import app.ui.LocationPermissionTask;
import app.ui.LogMailSender;
import app.util2.LogWrapper;
import logging.AppLogger;
import util.NameUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "SettingActivity";

	/**
	 * Cast from the application context in onCreate and used again in onResume; onCreate always
	 * runs first, so onResume sees it set.
	 */
	public MyApplication app = null;
	/**
	 * Counts taps on the title view for the life of the activity; it goes back to zero only when
	 * it reaches five and opens the log options, so the taps need not come close together in time.
	 */
	public int tapCount = 0;

    //onClick 바인드 함수
    public void onClick(View v) {
        // Back and close share one path. The location row posts LocationPermissionTask to the main
        // looper 300 ms later rather than running it at once.
        switch (v.getId()) {
            case R.id.back_button:
            case R.id.btnClose:
                onBackPressed();
                break;
            case R.id.btLog:
                showLogOptions();
                break;
            case R.id.btSendLog:
                sendLogByEmail();
                break;
            case R.id.ll_location_permission:
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new LocationPermissionTask(this), 300);
                break;
            case R.id.ll_allow_mobile_access_when:
                startActivity(new Intent(this, SettingAllowMobileAccessWhenActivity.class));
        }
    }

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.log(TAG, "onCreate");
		setContentView(R.layout.activity_setting);

        app = (MyApplication)getApplicationContext();
        MyProgressBar.setupProgressBar(this, findViewById(R.id.layoutProgress));

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btLog).setOnClickListener(this);
        findViewById(R.id.btSendLog).setOnClickListener(this);
        findViewById(R.id.ll_location_permission).setOnClickListener(this);
        findViewById(R.id.ll_allow_mobile_access_when).setOnClickListener(this);
        // Assigned here before any checked-change callback can fire; onCheckedChanged reads this
        // field rather than its buttonView argument.
        twistAndGoSwitch = findViewById(R.id.mySwitch);
        twistAndGoSwitch.setOnCheckedChangeListener(this);

		TextView tvLocationPermissionTitle = findViewById(R.id.tv_location_permission_title);
		tvLocationPermissionTitle.setText("위치 액세스 권한");
		// On Android 12 and up the row title reads nearby device access instead of location
		// access, matching the S-level branch in onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			tvLocationPermissionTitle.setText("근처 기기 액세스 권한");
		}

		// Reads the stored twist-and-go flag directly from the pref_hid_setting preferences,
		// defaulting to off when the key has never been written.
		boolean value = MyApplication.appContext.getSharedPreferences("pref_hid_setting", Context.MODE_PRIVATE).
				getBoolean("key_twist_and_go", false);
		// The listener is detached around setChecked so that restoring the saved state does not
		// run onCheckedChanged and pass the value just read to HidSettings.setTwistAndGo. It is
		// attached again afterwards for user changes.
		twistAndGoSwitch.setOnCheckedChangeListener(null);
		twistAndGoSwitch.setChecked(value);
		twistAndGoSwitch.setOnCheckedChangeListener(this);

        TextView title = findViewById(R.id.textView13);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount += 1;
				// Five taps open the log options: taps one to four only raise the counter, and the
				// fifth resets it to zero and shows the dialog.
				if(tapCount >= 5) {
					tapCount = 0;
					showLogOptions();
				}
			}
		});

        // Reports this screen by name through the application each time the activity is created.
        app.sendAcsMessage(this, "모바일 사원증 설정 화면");
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void onResume() {
		super.onResume();

		//Opening mode
		TextView tvOpeningMode = findViewById(R.id.tv_opening_mode);
		// An opening mode of 0 shows the foreground-only text; any other value shows Always.
		tvOpeningMode.setText(HidSettings.getOpeningMode() == 0 ? "App is in foreground" : "Always");

        // These Bluetooth and GPS checks only write to the log; the diagnostics text further down
        // takes its values from its own checks.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            AppLogger.log(TAG, "bluetooth 지원 안함");
        } else if (mBluetoothAdapter.isEnabled()) {
            AppLogger.log(TAG, "bluetooth on");
        } else {
            AppLogger.log(TAG, "bluetooth off");
        }

        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        AppLogger.log(TAG, "isGPSEnabled : " + isGPSEnabled);
        if (!isGPSEnabled) {
            AppLogger.log(TAG, "위치 OFF");
        } else {
            AppLogger.log(TAG, "위치 ON");
        }

        //get GPS permission state
        int prevState = -1;
        boolean backgroundLocationPermissionApproved = false;
        // Background location is checked only on Android 10 and up; on older versions the flag
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundLocationPermissionApproved =
                    ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            AppLogger.log(TAG, "backgroundLocationPermissionApproved : " + backgroundLocationPermissionApproved);
        }
        // prevState becomes PERMISSION_GRANTED only when app.hasScanPermissions returns true and
        // otherwise stays -1; the log line prints that number under the fine-location permission
        // name.
        if (app.hasScanPermissions()) {
            AppLogger.log(TAG, "isHavePermission");
            prevState = PackageManager.PERMISSION_GRANTED;
        }
        AppLogger.log(TAG, Manifest.permission.ACCESS_FINE_LOCATION + " permission : " + prevState);
        TextView tvLocationPermission = findViewById(R.id.tv_location_permission);
        // On Android 12 and up the label has two values, allowed or none; below that it has three.
        // On Android 11 with scan permissions but no background location, the label reads
        // only-while-using. Before Android 10 a granted state always gives that label, since the
        // background flag is never set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (prevState != PackageManager.PERMISSION_GRANTED) {
                tvLocationPermission.setText("허용된 권한 없음");
                AppLogger.log(TAG, "거부");
            } else {
                tvLocationPermission.setText("허용");
                AppLogger.log(TAG, "허용");
            }
        } else {
            if (prevState == PackageManager.PERMISSION_GRANTED && backgroundLocationPermissionApproved) {
                tvLocationPermission.setText("항상 허용");
                AppLogger.log(TAG, "항상 허용");
            } else if (prevState == PackageManager.PERMISSION_GRANTED && !backgroundLocationPermissionApproved) {
                tvLocationPermission.setText("앱 사용 중에만");
                AppLogger.log(TAG, "앱을 사용하는 동안");
            } else {
                tvLocationPermission.setText("허용된 권한 없음");
                AppLogger.log(TAG, "거부");
            }
        }

        //////////////////
        //print registered mobile access keys
        String HID = "";
        // Only the first MobileKeyFragment among the attached fragments is read, because the outer
        // loop breaks after it whatever its key list holds. With no such fragment, HID stays
        // empty.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MobileKeyFragment) {
                MobileKeyFragment mobileKeyFragment = (MobileKeyFragment)fragment;
                // An empty key list puts a placeholder into HID and leaves the fragment loop.
                if (mobileKeyFragment.lorvoTor.isEmpty()) {
                    //mobileKey is null
                    AppLogger.log(MobileKeyFragment.TAG, "mobileKey is null");
                    HID = "mobileKey is null";
                    break;
                }
                int descriptorsSize = mobileKeyFragment.lorvoTor.size();
                if (descriptorsSize <= 0) {
                    HID = "mobileKey is null";
                    break; // no mobile keys
                }

                // Each non-null key has its card number, external id, label and type appended to
                // HID; the identifier is logged but not shown. The NameUtils.concat separator step
                // runs for null entries too.
                for (int i = 0; i < descriptorsSize; i++) {
                    OrigoMobileKey key = mobileKeyFragment.lorvoTor.get(i);
                    if(key!=null) {
                        AppLogger.log(MobileKeyFragment.TAG, "card number : " + key.getCardNumber());
                        AppLogger.log(MobileKeyFragment.TAG, "external id : " + key.getExternalId());
                        AppLogger.log(MobileKeyFragment.TAG, "getIdentifier : " + key.getIdentifier().toString());
                        AppLogger.log(MobileKeyFragment.TAG, "label : " + key.getLabel());
                        AppLogger.log(MobileKeyFragment.TAG, "type : " + key.getType());
                        HID += "card number : " + key.getCardNumber() + "\n" + "external id : " + key.getExternalId() + "\n" + "label : " + key.getLabel() + "\n" + "type : " + key.getType();
                    }
                    HID = NameUtils.concat(HID, "\n\n");
                }
                break;
            }
        }

        // 서비스 상태
        LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        boolean isServiceAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        AppLogger.log(TAG, "isGPSEnabled : " + isServiceAvailable);
        if (!isServiceAvailable) {
            AppLogger.log(TAG, "위치 OFF");
            isServiceAvailable = false;
        } else {
            AppLogger.log(TAG, "위치 ON");
            isServiceAvailable = true;
        }
        String locationServices = isServiceAvailable?"ON":"OFF";

        // 블루투스 상태
        boolean isBluetooth;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            AppLogger.log(TAG, "bluetooth 지원 안함");
            isBluetooth = false;
        } else if (bluetoothAdapter.isEnabled()) {
            AppLogger.log(TAG, "bluetooth on");
            isBluetooth = true;
        } else {
            AppLogger.log(TAG, "bluetooth off");
            isBluetooth = false;
        }
        String bluetoothText = isBluetooth?"ON":"OFF";

        // nfc 상태
        boolean nfcEnabled = true;
        // NFC counts as ON only when an adapter exists and is enabled; a device without NFC
        // reports OFF.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if(nfcAdapter == null || !nfcAdapter.isEnabled()){
            nfcEnabled = false;
        }
        String nfcEnabledText = nfcEnabled?"ON":"OFF";

        // 위치 권한 상태
        String locationPermission = "";
        // Uses the same permission rules as the label above, computed again into a string for the
        // diagnostics text.
        int state = -1;
        boolean hasBackgroundLocationPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasBackgroundLocationPermission =
                    ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            AppLogger.log(TAG, "backgroundLocationPermissionApproved : " + hasBackgroundLocationPermission);
        }
        if (app.hasScanPermissions()) {
            AppLogger.log(TAG, "isHavePermission");
            state = PackageManager.PERMISSION_GRANTED;
        }
        AppLogger.log(TAG, Manifest.permission.ACCESS_FINE_LOCATION + " permission : " + state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (state != PackageManager.PERMISSION_GRANTED) {
                AppLogger.log(TAG, "거부");
                locationPermission = "허용된 권한 없음";
            } else {
                locationPermission = "허용";
                AppLogger.log(TAG, locationPermission);
            }
        } else {
            if (state == PackageManager.PERMISSION_GRANTED && hasBackgroundLocationPermission) {
                locationPermission = "항상 허용";
                AppLogger.log(TAG, locationPermission);
            } else if (state == PackageManager.PERMISSION_GRANTED && !hasBackgroundLocationPermission) {
                locationPermission = "앱 사용 중에만";
                AppLogger.log(TAG, "앱을 사용하는 동안");
            } else {
                AppLogger.log(TAG, "거부");
                locationPermission = "허용된 권한 없음";
            }
        }

        // final text
        String HIDstate = HID
                + "\n\nBlueTooth : " + bluetoothText
                + "\nLocation services : " + locationServices
                + "\n" + "Location permission : " + locationPermission
                + "\nNFC : " + nfcEnabledText;

        // The text starts with the key details, then a blank line and one line per status. With no
        // key fragment, on Android 12 with permissions granted and all radios on, it is two
        // newlines followed by BlueTooth : ON, Location services : ON, Location permission : 허용
        // and NFC : ON.
        TextView tvDiagnostics = findViewById(R.id.tv_hid_desc);
        tvDiagnostics.setText(HIDstate);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLogger.log(TAG, "onDestroy() ");
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sends at most one file. It sorts the log directory oldest first, mails the first file whose
     * name contains .txt and whose URL extension is txt, then stops. A missing or unreadable
     * directory makes listFiles return null, and the method returns without any feedback.
     */
    public final void sendLogByEmail() {
        File dir = new File(LogWrapper.logDirectory);
        File[] listFile = dir.listFiles();
        if (listFile == null) {
            return;
        }
        // LastModifiedComparator sorts ascending, so index 0 holds the least recently modified
        // file.
        Arrays.sort(listFile, new LastModifiedComparator());
        Log.i("sorted", "----------------------------------------");
        for (int i = 0; i < listFile.length; i++) {
            Log.i("Pro sorted", "File last modified @ : "
                    + listFile[i].getName());
        }
        for(int i = 0; i < listFile.length; i++) {
            Uri ur = Uri.fromFile(listFile[i]);
            String extension = MimeTypeMap.getFileExtensionFromUrl(ur.toString());
            // Both tests must pass: a.txt.bak contains .txt but its extension is bak, so it is
            // skipped and the search goes on.
            if ((listFile[i].getName().contains(".txt")) && (extension.equals("txt"))) {
                try {
                    File sharedFile = listFile[i];
                    LogMailSender sender = new LogMailSender(sharedFile);
                    // The toast appears only if send returns without throwing; an exception is
                    // logged with its class name as the tag, and no toast is shown.
                    sender.send(3);
                    AppLogger.log(TAG, "sendMail4");
                    Toast.makeText(getApplicationContext(), "로그를 전송하였습니다.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
                }
                // The break sits outside the try, so a failed send also ends the search and no
                // later file is tried.
                break;
            }
        }
    }

    /**
     * Builds an OkCancelDialog offering to view or to mail the log; title, message, button texts
     * and listeners are all set before show is called.
     */
    public final void showLogOptions() {
        OkCancelDialog dialog = new OkCancelDialog(this);

        // Each listener dismisses the dialog before acting, so it does not stay open behind
        // LogActivity or during the mail send.
        View.OnClickListener showLogListener = v -> {
            dialog.dismiss();
            startActivity(new Intent(this, LogActivity.class));
        };
        View.OnClickListener sendEmailListener = v -> {
            dialog.dismiss();
            sendLogByEmail();
        };

        // The back key closes the dialog through BackKeyDismissListener.
        dialog.setOnKeyListener(new BackKeyDismissListener(dialog));
        dialog.title = dialog.context.getString(R.string.app_name);
        dialog.message = dialog.context.getString(R.string.msg_log_confirm);
        dialog.button1Text = dialog.context.getString(R.string.log_show);
        dialog.button2Text = dialog.context.getString(R.string.log_send_email);
        dialog.button1Listener = showLogListener;
        dialog.button2Listener = sendEmailListener;
        dialog.show();
    }

    /**
     * Set in onCreate; it is the only view that registers this activity as its checked-change
     * listener.
     */
    public Switch twistAndGoSwitch;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The state is read from twistAndGoSwitch, the only switch using this listener, so it
        // matches the isChecked argument.
        String strThis = twistAndGoSwitch.isChecked()?"On":"Off";
        if(strThis == "On"){
            AppLogger.log(TAG, "On");
        } else {
            AppLogger.log(TAG, "Off");
        }

        boolean value = twistAndGoSwitch.isChecked();
        // Every user toggle is passed to HidSettings.setTwistAndGo; the restore in onCreate skips
        // this step by detaching the listener first.
        HidSettings.setTwistAndGo(value);
    }
}
