package app.logging

/** The key's applet could not take a command (its session did not open or it failed). */
class SessionException(message: String?) : RuntimeException(message)
