package com.telmeno.naosdk.api;

/** Platform of the device described by DeviceInfo. */
public enum TMOBILETYPE {
    MOBILE_ANDROID
}
