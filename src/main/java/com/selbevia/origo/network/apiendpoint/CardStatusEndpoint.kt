package com.selbevia.origo.network.apiendpoint

/** GET of the status of the wallet card provisioned for an application instance. */
class CardStatusEndpoint(applicationInstanceId: String) :
    OrigoApiEndpoint("provisioning/$applicationInstanceId/status", HttpMethod.GET)
