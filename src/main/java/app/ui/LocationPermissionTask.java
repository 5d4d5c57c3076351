package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.fenletia.officealive.my.MyApplication;

/**
 * The settings screen's permission row: asks for the permissions reader scanning needs (nearby
 * devices from Android 12, location before); when they are held, opens the app's system settings
 * where they can be changed.
 */
public final class LocationPermissionTask implements Runnable {
    public final Activity activity;

    public LocationPermissionTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MyApplication app = (MyApplication) activity.getApplicationContext();
        if (app.hasScanPermissions()) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
            return;
        }
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(activity, permissions, MyApplication.REQUEST_LOCATION);
    }
}
