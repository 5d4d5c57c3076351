/*
 * Dismiss listener that ignores the dismiss event entirely.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    @Override public void onDismiss(DialogInterface dialog) { }
}
