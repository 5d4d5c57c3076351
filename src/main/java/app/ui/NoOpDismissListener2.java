/*
 * Dismiss callback that does nothing when the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpDismissListener2 implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface it) {
    }
}
