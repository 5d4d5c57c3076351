/*
 * Enumerates marital status as a lowercase name plus an integer code, with Unknown holding an
 * empty name and 0. toString renders each constant as a JSON object with name and value keys
 * rather than the constant name.
 */
package com.cyvirio.ace.common.config;

import org.json.JSONException;
import org.json.JSONObject;

public enum ACEPublicStaticConfig$ACEMaritalStatus {
    Unknown("", 0),
    Married("married", 1),
    Single("single", 2);

    private String name;
    private Integer value;

    ACEPublicStaticConfig$ACEMaritalStatus(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            /* 이름 */
            json.put("name", this.getName());
            /* 값 */
            json.put("value", this.getValue());
        } catch (JSONException e) {
            // A failing put is only printed, so toString still returns the JSON built up to that
            // point.
            e.printStackTrace();
        }
        return json.toString();
    }
}
