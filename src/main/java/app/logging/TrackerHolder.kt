/*
 * Implements EventTracker by forwarding each call unchanged to an EventTracker2 built from the
 * same context and id source. The constructor is private, so holders come from getInstance, which
 * caches one per key derived from the id source and returns it on later calls.
 */
package app.logging

import android.content.Context

public class TrackerHolder private constructor(context: Context, instanceId: DeviceIdSource) :
    EventTracker {
    private val delegate = EventTracker2(context, instanceId)

    public override fun logWarning(message: String) {
        delegate.logWarning(message)
    }

    public override fun logError(message: String) {
        delegate.logError(message)
    }

    public override fun sendStats(stats: Map<String, Any?>) {
        delegate.sendStats(stats)
    }

    public override fun sendEvent(eventName: String, parameters: Map<String, Any?>?) {
        delegate.sendEvent(eventName, parameters)
    }

    public override fun runAsync(block: () -> Unit) {
        delegate.runAsync(block)
    }

    public companion object {
        // One tracker per device id source, keyed by its hash
        private val instances: MutableMap<String, TrackerHolder> = mutableMapOf()

        @JvmStatic
        public fun getInstance(context: Context, instanceId: DeviceIdSource): TrackerHolder {
            var instance = instances[DeviceUtils.toPositiveHash(instanceId)]
            // On a miss, a holder is built and stored under the same key, so a later source with
            // an equal key gets this instance, still holding the first caller's context.
            if (instance == null) {
                instance = TrackerHolder(context, instanceId)
                instances[DeviceUtils.toPositiveHash(instanceId)] = instance
            }

            return instance
        }
    }
}
