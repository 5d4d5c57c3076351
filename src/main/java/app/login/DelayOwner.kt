package app.login

/** What a delayed login step cancels when its time runs out. */
interface DelayOwner {
    fun cancel(error: Throwable)
}
