/*
 * Dismiss listener that does nothing; BaseActivity sets it on its offline dialog.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoopDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) { }
}
