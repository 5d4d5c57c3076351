package com.selbevia.origo.provisioning.data.request

import com.google.gson.annotations.SerializedName

/** The device that a provisioning or positioning request is made for. */
data class DeviceProperties(
    @SerializedName("capabilities") var capabilities: Capabilities,
    @SerializedName("deviceId") var deviceId: String,
    @SerializedName("manufacturer") var manufacturer: String,
    @SerializedName("model") var model: String,
    @SerializedName("osVersion") var osVersion: String
)
