/*
 * Subclasses supply toJson, which toString prints. They set preferences before anyone calls
 * getPreferences.
 */
package com.cyvirio.android.acetm.common.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject를 사용자에게 지속성 보장함으로 어플리케이션 데이터처럼 사용하기 위한 클래스입니다.
 *
 */
public abstract class JsonStorable {
    public String name;
    public Integer schemaVersion;

    public EncryptedSharedPreferences2 preferences;

    /**
     * Throws instead of returning null, so a caller fails at this call when preferences was never
     * set.
     */
    public final synchronized EncryptedSharedPreferences2 getPreferences() throws NullPointerException {
        if (preferences == null) {
            throw new NullPointerException("SharedPreferences object is null.");
        }

        return preferences;
    }

    public abstract JSONObject toJson() throws JSONException;

    @Override
    public final String toString() {
        try {
            // Indents two spaces per level. On JSONException the stack trace is printed and
            // Object's default text is returned.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
