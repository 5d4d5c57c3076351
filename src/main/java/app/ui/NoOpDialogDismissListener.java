/*
 * Dismiss listener with an empty body; registering it makes dismissing the dialog do nothing.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpDialogDismissListener implements DialogInterface.OnDismissListener {
    @Override public void onDismiss(DialogInterface dialog) { }
}
