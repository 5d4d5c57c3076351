package com.selbevia.origo.provisioning.data.response

import com.google.gson.annotations.SerializedName

/** The provisioning server's error answer: its header carries the status and sub-status. */
data class OrigoProvisionErrorResponse(
    @SerializedName("responseHeader") var responseHeader: ResponseHeader?
)
