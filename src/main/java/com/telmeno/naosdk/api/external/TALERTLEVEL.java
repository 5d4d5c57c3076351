package com.telmeno.naosdk.api.external;

/** Level of an alert fired from the app (fireButtonPressedAlert). */
public enum TALERTLEVEL {
    INFO,
    WARNING
}
