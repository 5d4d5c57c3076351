package com.fenletia.officealive

import android.content.DialogInterface

/** Dismiss listener that does nothing. */
class NoOpDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {}
}
