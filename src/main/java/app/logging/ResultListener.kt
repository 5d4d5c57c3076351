package app.logging

/** Told when a watched wait ends. */
interface ResultListener<T> {
    fun onResult(result: T?)
}
