/*
 * Dismiss listener for alert dialogs that takes no action when a dialog closes.
 */
package com.fenletia.officealive;

import android.content.DialogInterface;

public final class AlertDismissListener implements DialogInterface.OnDismissListener {
	
	@Override
	public void onDismiss(DialogInterface dialog) { }
}
