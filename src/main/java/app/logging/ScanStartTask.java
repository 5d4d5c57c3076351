package app.logging;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

final class ScanStartTask implements Runnable {

    private final CentralControllerView centralControllerView;

    private final Context context;

    private final ScanConfiguration scanConfiguration;

    public ScanStartTask(CentralControllerView centralControllerView, Context context, ScanConfiguration scanConfiguration) {
        this.centralControllerView = centralControllerView;
        this.context = context;
        this.scanConfiguration = scanConfiguration;
    }

    @Override
    public final void run() {
        CentralControllerView.startScanning(this.centralControllerView, this.context, this.scanConfiguration);
    }
}
