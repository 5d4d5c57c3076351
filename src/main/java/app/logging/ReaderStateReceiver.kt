/*
 * Turns reader-state broadcasts into Listener callbacks. register subscribes to the one action
 * built in createIntentFilter, and unregister removes the subscription. onReceive ignores intents
 * whose action differs from the string it builds, then maps an integer state extra to enable or
 * disable calls.
 */
package app.logging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class ReaderStateReceiver(
    private val context: Context,
    private val listener: Listener
) : BroadcastReceiver() {
    /**
     * Guards register and unregister so that a repeated call does nothing.
     */
    private var registered = false

    interface Listener {
        fun onReaderDisabled()
        fun onReaderEnabled()
    }

    private fun createIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C699778.toInt()).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7F185E5B).toChar(), (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D24C.toInt()).toChar()))
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        val action = intent.action
        if (action != u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C699711.toInt()).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C699733.toInt()).toChar())) {
            return
        }

        // The state extra defaults to 1; only states 1 and 3 are forwarded
        when (
            intent.getIntExtra(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C69970A.toInt()).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C699738.toInt()).toChar()),
                1
            )
        ) {
            1 -> listener.onReaderEnabled()
            3 -> listener.onReaderDisabled()
        }
    }

    fun register() {
        if (!registered) {
            try {
                // The flag is set only after registerReceiver returns, so if it throws
                // IllegalArgumentException, registered stays false and a later register tries
                // again.
                context.registerReceiver(this, createIntentFilter())
                registered = true
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    fun unregister() {
        if (registered) {
            try {
                // If unregisterReceiver throws IllegalArgumentException, registered stays true and
                // unregister can be attempted again.
                context.unregisterReceiver(this)
                registered = false
            } catch (e: IllegalArgumentException) {
            }
        }
    }
}
