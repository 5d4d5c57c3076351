package com.selbevia.origo.provisioning.data.request

import com.google.gson.annotations.SerializedName

/** What the device offers for the keys it asks to be provisioned with (sent in DeviceProperties). */
data class Capabilities(
    @SerializedName("ble") var ble: Boolean,
    @SerializedName("nfc") var nfc: Boolean,
    @SerializedName("network") var network: Boolean,
    @SerializedName("hce") var hce: Boolean,
    @SerializedName("hceEnabled") var hceEnabled: Boolean
)
