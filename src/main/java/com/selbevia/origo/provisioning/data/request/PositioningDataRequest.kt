package com.selbevia.origo.provisioning.data.request

import com.google.gson.annotations.SerializedName

/** A request for the positioning (OIP) setup of an endpoint, sent with the sign-on session token. */
data class PositioningDataRequest(
    @SerializedName("endpointId") var endpointId: String,
    @SerializedName("sessionToken") var sessionToken: String?,
    @SerializedName("sdk") var sdk: OrigoSdkProperties,
    @SerializedName("device") var device: DeviceProperties,
    @SerializedName("identityPositioning") var identityPositioning: IdentityPositioning
)
