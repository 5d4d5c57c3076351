/*
 * Holds synchronization settings read from a provisioning response, with Gson filling each
 * property from the JSON key named in its SerializedName annotation.
 */
package com.selbevia.origo.provisioning.data.response

import com.google.gson.annotations.SerializedName

/**
 * Only syncType has a name that differs from its JSON key, which is "type".
 */
data class OrigoProvisioningSynchronization (
    @SerializedName("type") var syncType: String,
    @SerializedName("readInterval") var readInterval: Long,
    @SerializedName("frequency") var frequency: Long,
    @SerializedName("retryAttempt") var retryAttempt: Int,
    @SerializedName("retryInterval") var retryInterval: Long,
    @SerializedName("deviceTimeDelta") var deviceTimeDelta: Long)
