/*
 * Holds request header values as a process-wide singleton and turns them into a JSON object with
 * "Cp-" keys. Its fields are public and start as empty strings, with appId set to 0. Readers such
 * as AsyncLogger take the instance's monitor before reading lncId. toJson combines this object's
 * fields with the singleton's lncId, the force-stop flag from SdkInstance settings and
 * PolicyScheduler's interval. toString pretty-prints the result.
 */
package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.ace.common.config.SdkInstance;

import org.json.JSONException;
import org.json.JSONObject;

public final class CpHeaderConfig {
    public String allow;
    public Integer appId;
    public String cid;
    public String debug;
    public String domain;
    public String privateValue;
    public String sourceIp;
    public String lncId;

    public static final class InstanceHolder {
        public static final CpHeaderConfig INSTANCE = new CpHeaderConfig();
    }

    /**
     * Every field starts non-null. This matters because JSONObject.put with a null value removes
     * the key instead of writing it.
     */
    public CpHeaderConfig() {
        synchronized (this) {
            this.allow = "";
        }
        synchronized (this) {
            this.appId = 0;
        }
        synchronized (this) {
            this.cid = "";
        }
        synchronized (this) {
            this.debug = "";
        }
        synchronized (this) {
            this.domain = "";
        }
        synchronized (this) {
            this.privateValue = "";
        }
        synchronized (this) {
            this.sourceIp = "";
        }
        synchronized (this) {
        }
        synchronized (this) {
            this.lncId = "";
        }
    }

    public final JSONObject toJson() throws JSONException {
        final JSONObject SDKHeaders = new JSONObject();
        SDKHeaders.put("Cp-Allow", allow);
        SDKHeaders.put("Cp-App", appId);
        SDKHeaders.put("Cp-Cid", cid);
        SDKHeaders.put("Cp-Debug", debug);
        SDKHeaders.put("Cp-Domain", domain);

        // Cp-Force-Stop is written only when settings exist. The flag is read under the settings
        // object's lock, the same lock SdkStatus.forceStop writes under.
        final SdkStatus settings = SdkInstance.getSettings();
        if (settings != null) {
            final Boolean forceStopped;
            synchronized (settings) {
                forceStopped = settings.isForceStopped;
            }
            SDKHeaders.put("Cp-Force-Stop", forceStopped);
        }

        // Cp-LNC-Id always comes from the singleton, not from this object, so any other instance
        // still reports the shared id.
        final CpHeaderConfig instance = InstanceHolder.INSTANCE;
        final String instanceLncId;
        synchronized (instance) {
            instanceLncId = instance.lncId;
        }
        SDKHeaders.put("Cp-LNC-Id", instanceLncId);
        SDKHeaders.put("Cp-Private", privateValue);
        SDKHeaders.put("Cp-Repeat-Interval", PolicyScheduler.policyIntervalSeconds);
        SDKHeaders.put("Cp-Source-Ip", sourceIp);

        return SDKHeaders;
    }

    @Override
    public final String toString() {
        try {
            // Uses an indent of 2. If building the JSON fails, the method falls back to
            // Object.toString.
            return this.toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
