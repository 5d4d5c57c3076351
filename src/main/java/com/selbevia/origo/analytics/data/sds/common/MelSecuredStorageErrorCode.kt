package com.selbevia.origo.analytics.data.sds.common

/** Failures of the event logger's encrypted storage. */
enum class MelSecuredStorageErrorCode {
    MEL_SDS_KEYSTORE_INITIALIZATION_ERROR,
    MEL_SDS_ENCRYPTION_ERROR,
    MEL_SDS_DECRYPTION_ERROR
}
