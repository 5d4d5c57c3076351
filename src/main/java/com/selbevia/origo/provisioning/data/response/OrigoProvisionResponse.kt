package com.selbevia.origo.provisioning.data.response

import com.google.gson.annotations.SerializedName
import com.selbevia.origo.provisioning.OrigoProvisioning
import java.io.Serializable

/**
 * The provisioning server's answer to a target-based endpoint setup: what it provisioned (a wallet
 * card or positioning) for which organisation. The SDK keeps wallet answers with the card's
 * status and the time the answer was made.
 */
data class OrigoProvisionResponse(
    @SerializedName("provisioningData") var provisioningData: ProvisioningData,
    @SerializedName("organization") var organization: Organization
) : Serializable {
    var cardStatus: OrigoProvisioning.CardStatus = OrigoProvisioning.CardStatus.PROVISION_NOT_INITIATED

    var generatedTime: Long = System.currentTimeMillis()
}
