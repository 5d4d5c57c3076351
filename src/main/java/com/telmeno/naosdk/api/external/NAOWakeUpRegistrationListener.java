package com.telmeno.naosdk.api.external;

/** Outcome of enabling or disabling on-site wake-up. */
public interface NAOWakeUpRegistrationListener {
    void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message);
}
