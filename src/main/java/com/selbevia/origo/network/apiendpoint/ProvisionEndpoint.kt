package com.selbevia.origo.network.apiendpoint

/** POST of a wallet provisioning request (ProvisonDataRequest as JSON) with its headers. */
class ProvisionEndpoint(body: String, headers: ArrayList<*>) :
    OrigoApiEndpoint("provisioning", HttpMethod.POST, body, headers)
