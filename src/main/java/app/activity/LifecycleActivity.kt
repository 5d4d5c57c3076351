/*
 * Makes a plain Activity a LifecycleOwner backed by its own LifecycleRegistry, and routes key
 * events through KeyEventDispatcher. onCreate injects ReportFragment, which moves the registry
 * through states as the activity's callbacks fire, while onSaveInstanceState marks it CREATED
 * itself. Key events go first to any listener the dispatcher finds on the decor view, then through
 * the normal path. superDispatchKeyEvent is how KeyEventDispatcher reaches Activity's own dispatch
 * without re-entering the override.
 */
package app.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.collection.SimpleArrayMap
import androidx.core.view.KeyEventDispatcher
import androidx.lifecycle.ReportFragment

open class LifecycleActivity : Activity, LifecycleOwner, KeyEventDispatcher.Component {
    /**
     * Created in the constructor with this activity as owner and returned by lifecycle, so
     * observers registered there see every state it is marked with.
     */
    var lifecycleRegistry: LifecycleRegistry

    constructor() {
        SimpleArrayMap<Any, Any>()
        this.lifecycleRegistry = LifecycleRegistry(this)
    }

    public override fun onSaveInstanceState(bundle: Bundle) {
        val state = Lifecycle.State.CREATED
        // Marked before super so observers already see CREATED while the framework saves state.
        lifecycleRegistry.markState(state)
        super.onSaveInstanceState(bundle)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val decorView: View? = window.decorView
        // A consumed pre-hierarchy event stops here; otherwise the dispatcher tries the window and
        // falls back to superDispatchKeyEvent.
        return if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            true
        } else KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val decorView: View? = window.decorView
        // Shortcut events get only the pre-hierarchy pass, then the default Activity handling.
        return if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            true
        } else super.dispatchKeyShortcutEvent(event)
    }

    final override fun superDispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    @SuppressLint("RestrictedApi")
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Requires the RestrictedApi suppression above because ReportFragment is library-internal.
        ReportFragment.injectIfNeededIn(this)
    }

}
