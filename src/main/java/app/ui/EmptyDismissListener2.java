/*
 * Dismiss listener whose callback does nothing, for dialogs that need a listener but no dismiss
 * action.
 */
package app.ui;

import android.content.DialogInterface;

public final class EmptyDismissListener2 implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
