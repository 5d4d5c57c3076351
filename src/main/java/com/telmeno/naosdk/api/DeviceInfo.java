/*
 * Value holder for six device and application descriptors: a TMOBILETYPE plus five strings. They
 * are set once in the constructor and read through public final fields or matching getters, and
 * toString lists them in declaration order.
 */
package com.telmeno.naosdk.api;

/**
 * Information about the device
 */
public final class DeviceInfo {
    public final TMOBILETYPE mobileType;
    public final String deviceName;
    public final String deviceIMEI;
    public final String httpAgent;
    public final String osVersion;
    public final String appName;

    /**
     * Builds "DeviceInfo{mobileType=...,deviceName=...,...,appName=...}" with commas only between
     * entries; a null field is appended as the text null, because StringBuilder.append(Object)
     * does so.
     */
    @Override
    public String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("DeviceInfo");
        sb.append("{");
        sb.append("mobileType").append("=").append(mobileType).append(",");
        sb.append("deviceName").append("=").append(deviceName).append(",");
        sb.append("deviceIMEI").append("=").append(deviceIMEI).append(",");
        sb.append("httpAgent").append("=").append(httpAgent).append(",");
        sb.append("osVersion").append("=").append(osVersion).append(",");
        sb.append("appName").append("=").append(appName);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Assigns each argument to the field of the same name with no validation, so null strings are
     * accepted and kept as they are.
     */
    public DeviceInfo(
            TMOBILETYPE mobileType,
            String deviceName,
            String deviceIMEI,
            String httpAgent,
            String osVersion,
            String appName) {
        this.mobileType = mobileType;
        this.deviceName = deviceName;
        this.deviceIMEI = deviceIMEI;
        this.httpAgent = httpAgent;
        this.osVersion = osVersion;
        this.appName = appName;
    }

    public TMOBILETYPE getMobileType() {
        return mobileType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }

    public String getHttpAgent() {
        return httpAgent;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppName() {
        return appName;
    }
}
