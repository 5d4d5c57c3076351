package com.selbevia.origo.wallet.listener

import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse

/**
 * Gets the result of the wallet health check: the setup status found and, when the wallet could
 * be linked, its linking token.
 */
interface OrigoWalletHealthCallback {
    fun onHealthCheckResult(error: OrigoEndpointSetupErrorResponse, linkingToken: String?)
}
