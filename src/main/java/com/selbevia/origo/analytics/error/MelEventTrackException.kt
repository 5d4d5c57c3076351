package com.selbevia.origo.analytics.error

/** Thrown when the event logger cannot be set up or cannot record an event; [causeMessage] tells why. */
class MelEventTrackException(val causeMessage: String?) : Exception(causeMessage)
