package com.cyvirio.android.acetm.common.internal;

import org.json.JSONObject;

/**
 * 요청 결과를 전달받는 callback 인터페이스
 */
public interface PolicyCallback {
    /**
     * Receives the common response JSON. onFailure carries no detail about the cause.
     */
    void onSuccess(JSONObject commonResponse);
    void onFailure();
}
