package app.logging

/** Called with each update of a watched value. */
interface UpdateListener<T> {
    fun invoke(p1: T)
}
