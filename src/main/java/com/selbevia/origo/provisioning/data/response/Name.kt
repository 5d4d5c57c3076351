package com.selbevia.origo.provisioning.data.response

import java.io.Serializable

/** A user's name in a provisioning answer (User.name); the callers read none of its parts. */
class Name : Serializable
