package app.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import collection.Container
import keyevent.KeyDispatcher

open class LifecycleActivity : Activity, LifecycleOwner, KeyDispatcher.Component {
    var lifecycleRegistry: LifecycleRegistry

    constructor() {
        Container<Any>()
        this.lifecycleRegistry = LifecycleRegistry(this)
    }

    public override fun onSaveInstanceState(bundle: Bundle) {
        val state = Lifecycle.State.CREATED
        lifecycleRegistry.e("markState")
        lifecycleRegistry.h(state)
        super.onSaveInstanceState(bundle)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val decorView: View? = window.decorView
        return if (decorView != null && KeyDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            true
        } else KeyDispatcher.dispatchKeyEvent(this, decorView, this, event)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        val decorView: View? = window.decorView
        return if (decorView != null && KeyDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            true
        } else super.dispatchKeyShortcutEvent(event)
    }

    final override fun dispatchKeyEventBase(event: KeyEvent?): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    @SuppressLint("RestrictedApi")
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        androidx.lifecycle.v_2.b_2.b(this)
    }

}
