package com.assaabloy.mobilekeys.api.ble;

import app.logging.KeyScanService;

/**
 * The reader scan service the manifest declares: KeyScanService as it stands. It is switched on and started
 * while scanning, stopped and switched off by KeyScanService.stop.
 */
public class BleScanService extends KeyScanService {
}
