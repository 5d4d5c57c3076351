package com.selbevia.origo.ip;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

/** The positioning errors the mobile-key SDK reports, from the location SDK's error codes. */
public enum OrigoLocationErrorCodes {
    GENERIC_ERROR;

    public static OrigoLocationErrorCodes fromNaoErrorCode(NAOERRORCODE code) {
        return GENERIC_ERROR;
    }
}
