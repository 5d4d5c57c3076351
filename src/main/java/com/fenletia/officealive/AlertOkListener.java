/*
 * Button handler for the single-button JavaScript alert: it closes the dialog first, then confirms
 * the JsResult so the waiting page script continues.
 */
package com.fenletia.officealive;

import android.view.View;
import android.webkit.JsResult;

import app.dialogs.OkDialog;

public final class AlertOkListener implements View.OnClickListener {
	
	public final OkDialog dialog;
	public final JsResult result;
	
	public AlertOkListener(OkDialog dialog, JsResult result) {
		this.dialog = dialog;
		this.result = result;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		result.confirm();
	}
}
