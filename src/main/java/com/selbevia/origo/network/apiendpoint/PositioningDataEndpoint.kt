package com.selbevia.origo.network.apiendpoint

/** POST of a positioning (OIP) setup request (PositioningDataRequest as JSON) with its headers. */
class PositioningDataEndpoint(body: String, headers: ArrayList<*>) :
    OrigoApiEndpoint("positioning", HttpMethod.POST, body, headers)
