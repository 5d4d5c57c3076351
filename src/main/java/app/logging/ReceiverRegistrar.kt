/*
 * Routes dispatcher events of one class to a single typed listener. registerReceiver stores the
 * listener and subscribes, onEvent forwards each event through the EventCallback, and
 * unregisterReceiver clears both.
 */
package app.logging

import android.content.Context
import com.assaabloy.mobilekeys.api.EventReceiver

open class ReceiverRegistrar<ListenerType>(context: Context,
                                                     private val eventClass: Class<*>,
                                                     private val callback: EventCallback<ListenerType>) : EventReceiver {
    private var listener: ListenerType? = null
    private val dispatcher: CallbackDispatcher2 = CallbackDispatcher2.getInstance(context.applicationContext)

    override fun onEvent(event: Any) {
        // Events that arrive while no listener is set are dropped silently.
        listener?.let { callback.dispatch(it, event) }
    }

    fun registerReceiver(listener: ListenerType) {
        this.listener = listener
        dispatcher.register(this, eventClass)
    }

    fun unregisterReceiver() {
        // The listener is cleared before unregistering, so any event delivered in between is
        // ignored.
        listener = null
        dispatcher.unregister(this, eventClass)
    }

    interface EventCallback<in T> {
        fun dispatch(listener: T, event: Any)
    }
}
