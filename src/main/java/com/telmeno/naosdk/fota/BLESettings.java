/*
 * Holds one immutable set of Bluetooth LE connection parameters: timeouts, retry and concurrency
 * limits, waits between steps, a signal-strength threshold and three flags. Each DEFAULT constant
 * is paired by name with a PREF_KEY string, and every key shares the "[beaconconf]" prefix. The
 * constructor reads none of these constants, so callers supply every value themselves. Once built,
 * an instance is only read, through the public final fields, the getters or toString.
 * IBeaconConfService accepts these objects in setBLESettings and both synchronize methods, and
 * returns one from getBLESettings.
 */
package com.telmeno.naosdk.fota;


import text.MessageBuilder;

public final class BLESettings {
    /**
     * The integer defaults below come in pairs, each with the PREF_KEY on the line after it: for
     * example, CONNECTION_DEFAULT 35000 goes with CONNECTION_PREF_KEY. The code states no unit for
     * any of them.
     */
    public static final int CONNECTION_DEFAULT = 35000;
    public static final String CONNECTION_PREF_KEY = "[beaconconf]connection_timeout";
    /**
     * At -80, this is the only negative integer default in the class; every other integer default
     * is positive.
     */
    public static final int CONNECTION_RSSI_THRESHOLD_DEFAULT = -80;
    public static final String CONNECTION_RSSI_THRESHOLD_PREF_KEY = "[beaconconf]connection_rssi_threshold";
    public static final int MAX_CONNECTIONS_TRIES_DEFAULT = 10;
    public static final String MAX_CONNECTIONS_TRIES_PREF_KEY = "[beaconconf]max_conn_tries";
    public static final int NB_SIMULTANEOUS_CONNECTIONS_DEFAULT = 4;
    public static final String NB_SIMULTANEOUS_CONNECTIONS_PREF_KEY = "[beaconconf]nb_simultaneous_connections";
    public static final int READ_WRITE_TIMEOUT_DEFAULT = 2000;
    public static final String READ_WRITE_TIMEOUT_PREF_KEY = "[beaconconf]rw_timeout";
    public static final int SERVICES_TIMEOUT_DEFAULT = 8000;
    public static final String SERVICES_TIMEOUT_PREF_KEY = "[beaconconf]services_timeout";
    public static final int TTW_AFTER_AUTH_DEFAULT = 500;
    public static final String TTW_AFTER_AUTH_PREF_KEY = "[beaconconf]ttw_after_auth";
    public static final int TTW_AFTER_CONN_DEFAULT = 2000;
    public static final String TTW_AFTER_CONN_PREF_KEY = "[beaconconf]ttw_after_conn";
    public static final int TTW_AFTER_GATT_CONNECTION_ERROR_DEFAULT = 30000;
    public static final String TTW_AFTER_GATT_CONNECTION_ERROR_PREF_KEY = "[beaconconf]ttw_after_gatt_connection_error";
    public static final int TTW_BETWEEN_ACTIONS_DEFAULT = 50;
    public static final String TTW_BETWEEN_ACTIONS_PREF_KEY = "[beaconconf]ttw_between_actions";

    /**
     * All three boolean defaults are false.
     */
    public static final boolean AUTO_CONNECT_DEFAULT = false;
    public static final String AUTO_CONNECT_PREF_KEY = "[beaconconf]auto_connect";
    public static final boolean OPS_MAINTHREAD_DEFAULT = false;
    public static final String OPS_MAINTHREAD_PREF_KEY = "[beaconconf]ops_mainthread";
    public static final boolean STOP_SCAN_ON_CONNECTION_DEFAULT = false;
    public static final String STOP_SCAN_ON_CONNECTION_PREF_KEY = "[beaconconf]stop_scan_on_connection";

    /**
     * isAutoConnect is declared apart from the other fields, but the constructor, getters and
     * toString treat it like the rest. The order of the field declarations does not match the
     * order of the constructor's parameters.
     */
    public final boolean isAutoConnect;

    public final int connectionRssiThreshold;
    public final int connectionTimeOut;
    public final boolean isExecutedOnMainThread;
    public final int maxConnectionsTries;
    public final int maxSimultaneousConnections;
    public final int readWriteTimeOut;
    public final int servicesDiscoveringTimeOut;
    public final boolean stopScanOnConnection;
    public final int timeToWaitAfterAuth;
    public final int timeToWaitAfterConn;
    public final int timeToWaitAfterGattConnectionError;
    public final int timeToWaitBetweenActions;

    @Override
    public String toString() {
        // Writes one "name=value" pair per field, separated by commas inside "BLESettings{...}".
        // The pairs follow the constructor's parameter order, not the declaration order. The key
        // text repeats each field name, so renaming a field leaves the old name here until this
        // literal is updated too.
        return MessageBuilder.build("BLESettings{readWriteTimeOut=").append(this.readWriteTimeOut).append(",connectionTimeOut=").append(this.connectionTimeOut).append(",servicesDiscoveringTimeOut=").append(this.servicesDiscoveringTimeOut).append(",maxConnectionsTries=").append(this.maxConnectionsTries).append(",isAutoConnect=").append(this.isAutoConnect).append(",isExecutedOnMainThread=").append(this.isExecutedOnMainThread).append(",maxSimultaneousConnections=").append(this.maxSimultaneousConnections).append(",stopScanOnConnection=").append(this.stopScanOnConnection).append(",timeToWaitAfterConn=").append(this.timeToWaitAfterConn).append(",timeToWaitAfterAuth=").append(this.timeToWaitAfterAuth).append(",timeToWaitBetweenActions=").append(this.timeToWaitBetweenActions).append(",timeToWaitAfterGattConnectionError=").append(this.timeToWaitAfterGattConnectionError).append(",connectionRssiThreshold=").append(this.connectionRssiThreshold).append("}").toString();
    }

    /**
     * Copies all thirteen arguments into the fields with no checks, so zero, negative or
     * out-of-range values are stored as given. The arguments are positional: ten ints with three
     * booleans mixed among them. Swapping two ints, such as readWriteTimeOut and
     * connectionTimeOut, still compiles and goes unnoticed.
     */
    public BLESettings(int readWriteTimeOut, int connectionTimeOut, int servicesDiscoveringTimeOut, int maxConnectionsTries, boolean isAutoConnect, boolean isExecutedOnMainThread, int maxSimultaneousConnections, boolean stopScanOnConnection, int timeToWaitAfterConn, int timeToWaitAfterAuth, int timeToWaitBetweenActions, int timeToWaitAfterGattConnectionError, int connectionRssiThreshold) {
        this.readWriteTimeOut = readWriteTimeOut;
        this.connectionTimeOut = connectionTimeOut;
        this.servicesDiscoveringTimeOut = servicesDiscoveringTimeOut;
        this.maxConnectionsTries = maxConnectionsTries;
        this.isAutoConnect = isAutoConnect;
        this.isExecutedOnMainThread = isExecutedOnMainThread;
        this.maxSimultaneousConnections = maxSimultaneousConnections;
        this.stopScanOnConnection = stopScanOnConnection;
        this.timeToWaitAfterConn = timeToWaitAfterConn;
        this.timeToWaitAfterAuth = timeToWaitAfterAuth;
        this.timeToWaitBetweenActions = timeToWaitBetweenActions;
        this.timeToWaitAfterGattConnectionError = timeToWaitAfterGattConnectionError;
        this.connectionRssiThreshold = connectionRssiThreshold;
    }

    /**
     * Each getter returns the same value as its public final field. The boolean getters use a
     * "get" prefix, as in getIsAutoConnect, rather than "is".
     */
    public int getConnectionRssiThreshold() {
        return this.connectionRssiThreshold;
    }

    public int getConnectionTimeOut() {
        return this.connectionTimeOut;
    }

    public boolean getIsAutoConnect() {
        return this.isAutoConnect;
    }

    public boolean getIsExecutedOnMainThread() {
        return this.isExecutedOnMainThread;
    }

    public int getMaxConnectionsTries() {
        return this.maxConnectionsTries;
    }

    public int getMaxSimultaneousConnections() {
        return this.maxSimultaneousConnections;
    }

    public int getReadWriteTimeOut() {
        return this.readWriteTimeOut;
    }

    public int getServicesDiscoveringTimeOut() {
        return this.servicesDiscoveringTimeOut;
    }

    public boolean getStopScanOnConnection() {
        return this.stopScanOnConnection;
    }

    public int getTimeToWaitAfterAuth() {
        return this.timeToWaitAfterAuth;
    }

    public int getTimeToWaitAfterConn() {
        return this.timeToWaitAfterConn;
    }

    public int getTimeToWaitAfterGattConnectionError() {
        return this.timeToWaitAfterGattConnectionError;
    }

    public int getTimeToWaitBetweenActions() {
        return this.timeToWaitBetweenActions;
    }
}
