package task;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.fenletia.officealive.my.MyApplication;

/** Asks the user, from the screen in front (settings first, else main), to switch Bluetooth on. */
public final class EnableBluetoothTask implements Runnable {
    public static final int REQUEST_ENABLE_BT = 1;
    public final MyApplication app;

    public EnableBluetoothTask(MyApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        Activity activity = app.settingActivity != null ? app.settingActivity : app.mainActivity;
        if (activity != null) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
