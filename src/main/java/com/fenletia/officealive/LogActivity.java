/*
 * Lists saved log entries and lets the user reload them by swiping down. onCreate gives the
 * adapter an empty list, and reloadLogs then fills that same list in place. reloadLogs calls
 * app.showDatabase("sendtime") and then builds one LogItem per index from the app's three parallel
 * lists, sendTimeList, message1List and message2List. A swipe turns the spinner off and runs
 * reloadLogs again.
 */
package com.fenletia.officealive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.BaseActivity;
import com.fenletia.officealive.my.MyApplication;
import log.LogAdapter;
import log.LogItem;
import logging.AppLogger;

import java.util.ArrayList;

public class LogActivity extends BaseActivity implements View.OnClickListener {
    public MyApplication app = null;
    public ListView listView;
    public LogAdapter adapter;
    ArrayList<LogItem> items = new ArrayList<>();
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("LogActivity", "onCreate");

        setContentView(R.layout.activity_log);

        app = (MyApplication) getApplicationContext();

        findViewById( R.id.back_button).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // This local list, not the items field, becomes the adapter's list, and reloadLogs later
        // updates it through adapter.items.
        ArrayList<LogItem> items = new ArrayList<>();
        adapter = new LogAdapter(this, items);
        listView.setAdapter(adapter);
        // When the adapter holds no rows, the ListView shows the android.R.id.empty view instead.
        listView.setEmptyView(findViewById(android.R.id.empty));
        reloadLogs();

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.title_bg);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off before reloading, so it does not stay on after the
                // pull gesture.
                swipeRefreshLayout.setRefreshing(false);
                reloadLogs();
            }
        });
     }

    @Override
    public final void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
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
    public final void onDestroy() {
        super.onDestroy();
        AppLogger.log("LogActivity", "onDestroy() ");
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    public final void reloadLogs() {
            app.showDatabase("sendtime");
            // A null or empty sendTimeList takes the else branch and clears the list, so the empty
            // view appears.
            if( app.sendTimeList != null && app.sendTimeList.size() > 0 ) {
                items = new ArrayList<>();
                app.showDatabase("sendtime");
                for( int i=0; i<app.sendTimeList.size(); i++ ) {
                    // Index i is also used on message1List and message2List, so both must be at
                    // least as long as sendTimeList or get throws IndexOutOfBoundsException.
                    items.add(new LogItem(app.sendTimeList.get(i), app.message1List.get(i), app.message2List.get(i) ));
                }
                // The adapter's own list is cleared and refilled instead of being replaced, so the
                // list it shows stays the same object.
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            } else {
                adapter.items.clear();
                adapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
