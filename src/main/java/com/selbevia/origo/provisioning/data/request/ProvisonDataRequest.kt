package com.selbevia.origo.provisioning.data.request

import com.google.gson.annotations.SerializedName

/** A target-based endpoint setup request to the provisioning server (wallet card or positioning). */
data class ProvisonDataRequest(
    @SerializedName("applicationId") var applicationId: String,
    @SerializedName("device") var device: DeviceProperties,
    @SerializedName("googleWallet") var googleWallet: GoogleWallet,
    @SerializedName("invitationCode") var invitationCode: String,
    @SerializedName("supportedTenants") var supportedTenants: List<String>,
    @SerializedName("sdk") var sdk: OrigoSdkProperties,
    @SerializedName("pushId") var pushId: String,
    @SerializedName("identityPositioning") var identityPositioning: IdentityPositioning
)
