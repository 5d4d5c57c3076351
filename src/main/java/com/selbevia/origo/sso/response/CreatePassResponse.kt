package com.selbevia.origo.sso.response

import com.selbevia.origo.api.internal.OrigoSSOErrorCode

/** Why a pass request failed. */
data class CreatePassResponse(val errorCode: OrigoSSOErrorCode)
