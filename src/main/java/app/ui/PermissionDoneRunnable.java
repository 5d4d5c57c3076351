/*
 * Runs once permission handling is done. It records in "pref_app" that the first run is over,
 * returns RESULT_OK with an empty Intent, and finishes PermissionActivity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenletia.officealive.PermissionActivity;
import com.fenletia.officealive.my.MyApplication;

public final class PermissionDoneRunnable implements Runnable {
    public final PermissionActivity activity;
    public PermissionDoneRunnable(PermissionActivity activity) { this.activity = activity; }
    @Override public void run() {
        PermissionActivity a = activity;
        SharedPreferences pref = MyApplication.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("key_isFirstRun", false);
        // apply() writes the flag in the background, so finish() is not held up by disk I/O.
        editor.apply();
        a.setResult(Activity.RESULT_OK, new Intent());
        a.finish();
    }
}
