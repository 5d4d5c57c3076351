package app.logging

/** The SDK's one intent sink: the timing tracker that times each intent from its sending to its handling. */
object ServiceFactory {
    private val sink: ActionDispatcher by lazy { TimingTracker() }

    @JvmStatic
    fun getIntentSink(): ActionDispatcher = sink
}
