/*
 * Runnable that asks for fine and coarse location in one request under
 * MyApplication.REQUEST_LOCATION, so the answer reaches the asking activity's permission result
 * callback.
 */
package task;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.fenletia.officealive.my.MyApplication;

/** Asks for the location permission that reader scanning needs before Android 12. */
public final class RequestLocationPermissionTask implements Runnable {
    public final MyApplication app;

    public RequestLocationPermissionTask(MyApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // The settings screen wins over the main one; with neither set, the run asks nothing and
        // is dropped.
        Activity activity = app.settingActivity != null ? app.settingActivity : app.mainActivity;
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, MyApplication.REQUEST_LOCATION);
        }
    }
}
