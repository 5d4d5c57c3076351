package com.selbevia.origo.ip;

import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * The app's bound positioning service: the location and geofencing handles of the Origo
 * provisioning path bind to it (declared in the manifest).
 */
public final class LocationReceiver extends NaoServiceManager {
}
