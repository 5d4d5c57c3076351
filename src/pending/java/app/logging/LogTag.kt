package app.logging

/** The tag a logger writes its lines under: the logger's name. */
class LogTag(private val name: String) {
    override fun toString(): String = name
}
