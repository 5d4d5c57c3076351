/*
 * Holds two string-keyed maps, one to TSENSORBLEUUID values and one to string options, exposing
 * them through getters and toString.
 */
package com.telmeno.naosdk.api;

import java.util.HashMap;

/**
 * Map of BLE uuids with their options
 */
@SuppressWarnings("unused")
public final class UuidMap {
    
    public final HashMap<String, TSENSORBLEUUID> uuids;
    public final HashMap<String, String> options;
    
    public UuidMap(
            HashMap<String, TSENSORBLEUUID> uuids,
            HashMap<String, String> options) {
        // The maps are stored by reference, so later changes the caller makes to them show through
        // this object and its getters.
        this.uuids = uuids;
        this.options = options;
    }
    
    public HashMap<String, TSENSORBLEUUID> getUuids() {
        return uuids;
    }
    
    public HashMap<String, String> getOptions() {
        return options;
    }
    
    @Override
    public String toString() {
        return "UuidMap{" +
                "uuids=" + uuids +
                ",options=" + options +
                "}";
    }
}
