package task;

import com.fenletia.officealive.my.MyApplication;

/** Starts reader scanning once Bluetooth and the permission are there. */
public final class StartScanTask implements Runnable {
    public final MyApplication app;

    public StartScanTask(MyApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.updateScanningState();
    }
}
