package com.selbevia.origo.provisioning.data.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The positioning (OIP) part of a provisioning answer: the location SDK's key and handle type,
 * the ids the device reports under, the sites it is provisioned for and how it synchronises.
 */
data class OrigoPositioningResponse(
    @SerializedName("apiKey") var apiKey: String,
    @SerializedName("type") var type: String,
    @SerializedName("deviceTrackingId") var deviceTrackingId: String,
    @SerializedName("provisioningId") var provisioningId: String,
    @SerializedName("synchronization") var synchronization: OrigoProvisioningSynchronization,
    @SerializedName("siteIds") var siteIds: Set<String>
) : Serializable
