@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package savedstate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

// Saving state is allowed from ON_START until ON_STOP; other events leave the flag unchanged.
class RestoreFlagObserver(private val registry: SavedStateRegistry) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val shouldSave = when (event) {
            Lifecycle.Event.ON_START -> true
            Lifecycle.Event.ON_STOP  -> false
            else -> return
        }
        // Every event other than ON_START and ON_STOP returns before this write, so ON_RESUME or
        // ON_PAUSE never change the value.
        registry.isAllowingSavingState = shouldSave
    }
}
