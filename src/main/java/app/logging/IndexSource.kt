package app.logging

/** Source of the number of entries a JSON progress record counts against. */
interface IndexSource {
    fun count(): Int
}
