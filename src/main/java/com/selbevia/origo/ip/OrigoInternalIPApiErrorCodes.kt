package com.selbevia.origo.ip

/** Outcome of a positioning (IP) pass request as the SDK reports it to its listeners. */
enum class OrigoInternalIPApiErrorCodes {
    ORIGO_INTERNAL_IP_NO_ERROR,
    ORIGO_INTERNAL_IP_PASS_ACTIVE,
    ORIGO_INTERNAL_IP_PASS_UPDATED,
    ORIGO_INTERNAL_IP_PASS_REVOKED,
    ORIGO_INTERNAL_IP_INVALID_DATE_TIME,
    ORIGO_INTERNAL_IP_NETWORK_ERROR,
    ORIGO_INTERNAL_IP_SERVER_ERROR;

    companion object {
        /** The pass status codes of the server's answer (as PassStatusCallback reads them); -1: no answer. */
        @JvmStatic
        fun fromCode(code: Int): OrigoInternalIPApiErrorCodes = when (code) {
            607 -> ORIGO_INTERNAL_IP_PASS_ACTIVE
            620 -> ORIGO_INTERNAL_IP_PASS_UPDATED
            615, 622 -> ORIGO_INTERNAL_IP_PASS_REVOKED
            -1 -> ORIGO_INTERNAL_IP_NETWORK_ERROR
            else -> ORIGO_INTERNAL_IP_SERVER_ERROR
        }
    }
}
