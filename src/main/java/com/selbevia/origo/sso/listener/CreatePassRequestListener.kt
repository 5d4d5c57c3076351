package com.selbevia.origo.sso.listener

import com.selbevia.origo.sso.response.CreatePassResponse

/** Gets the outcome of a pass request: the issuance token of the new pass, or why it failed. */
interface CreatePassRequestListener {
    fun onCreatePassSuccess(issuanceToken: String)
    fun onCreatePassFailed(response: CreatePassResponse)
}
