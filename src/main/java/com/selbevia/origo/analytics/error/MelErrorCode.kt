/*
 * Each constant carries a fixed lowercase text in message. ALL_OK, whose text is "OK", is the only
 * constant that does not name a failure.
 */
package com.selbevia.origo.analytics.error

/** Outcome codes of the event logger (MEL): its setup checks, storage, sync and registration. */
enum class MelErrorCode(val message: String) {
    ALL_OK("OK"),
    MEL_INVALID_APP_ID("invalid app id"),
    MEL_INVALID_API_KEY("invalid api key"),
    MEL_INVALID_INVITATION_CODE("invalid invitation code"),
    MEL_INVALID_BATCH_LIMIT("invalid batch limit"),
    MEL_INVALID_RETRY_LIMIT("invalid retry limit"),
    MEL_INVALID_BATCH_SYNC_INTERVAL("invalid batch sync interval"),
    MEL_INVALID_DATA_STORAGE_LIMIT("invalid data storage limit"),
    MEL_INVALID_DATA_STORAGE_TIME_LIMIT("invalid data storage time limit"),
    /**
     * Unlike the MEL_INVALID_ codes above, this names a limit that was reached rather than a value
     * that was rejected.
     */
    MEL_DATA_STORAGE_LIMIT_REACHED("data storage limit reached"),
    MEL_NETWORK_NOT_AVAILABLE("network not available"),
    MEL_EVENTS_SYNC_FAILED("events sync failed"),
    MEL_REGISTRATION_FAILED("registration failed")
}
