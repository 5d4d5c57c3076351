package app.logging

import android.content.Context

/** Where a reader session's events go: the listeners registered for them. */
fun interface ReaderCallback {
    fun update(event: Any?)

    companion object {
        /** The application's registered listeners, through its callback dispatcher. */
        @JvmStatic
        fun from(context: Context): ReaderCallback {
            val dispatcher = CallbackDispatcher2.getInstance(context.applicationContext)
            return ReaderCallback { event -> event?.let(dispatcher::post) }
        }
    }
}
