package com.telmeno.naosdk.api.external;

import android.location.Location;

/** Location callbacks of NAOLocationHandle, on the main thread. */
public interface NAOLocationListener extends NAOErrorListener {
    void onLocationChanged(Location location);

    void onLocationStatusChanged(TNAOFIXSTATUS status);

    void onEnterSite(String siteName);

    void onExitSite(String siteName);
}
