package com.telmeno.naosdk.fota;

/**
 * State of a beacon-configuration mission.
 */
public enum MissionState {
    NOT_STARTED,
    IN_PROGRESS,
    STOPPED
}
