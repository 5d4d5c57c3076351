package com.selbevia.origo.sso.response

/** Body of a refused pass request. */
data class CreatePassErrorResponse(val responseHeader: ResponseHeader?)
