/*
 * Shows a permission request screen. Its button runs PermissionDoneRunnable 300 ms after a tap,
 * and the back key ends the whole process. When a permission result arrives, the result is logged
 * and "key_isFirstRun" is stored as false in the "pref_app" preferences. The activity then returns
 * RESULT_OK to its caller and finishes.
 */
package com.fenletia.officealive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ui.PermissionDoneRunnable;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.my.MyProgressBar;
import text.MessageBuilder;
import logging.AppLogger;

import java.util.Arrays;

public class PermissionActivity extends Activity implements View.OnClickListener {
    public MyApplication app = null;
    public static final int defaultCode = 0;

    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("PermissionActivity", "onCreate");

        setContentView(R.layout.activity_permission);

        MyProgressBar.setupProgressBar(this, findViewById(R.id.layoutProgress));

        app = (MyApplication) getApplicationContext();

        findViewById( R.id.button1 ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new PermissionDoneRunnable(PermissionActivity.this), 300);
            }
        });

        app.sendAcsMessage(this, "권한 요청 화면" );
    }

    @Override
    @SuppressLint("NewApi")
    public final void onResume() {
       super.onResume();
    }

    @Override
    public final void onPause() {
       super.onPause();
    }

    @Override
    public final void onBackPressed() {
        // finishAffinity closes the activities in this task, and System.exit(0) then ends the
        // process, so back from this screen leaves the app entirely.
        finishAffinity();

        System.runFinalization();
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // Does nothing; button1 has its own listener set in onCreate.
        v.getId();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLogger.log("PermissionActivity", MessageBuilder.build("onRequestPermissionsResult :")
                .append( Arrays.toString(permissions) )
                .append( "    ")
                .append(Arrays.toString(grantResults))
                .toString());

        // Preferences are read through the static MyApplication.instance, not the app field set in
        // onCreate.
        SharedPreferences pref = MyApplication.instance.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // This is written whatever grantResults holds, so a denied request also marks the first
        // run as done.
        editor.putBoolean("key_isFirstRun", false);
        editor.apply(); // 또는 editor.commit(); 을 사용 (변경사항을 저장)

        // An empty Intent goes back with RESULT_OK regardless of which permissions were granted.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
