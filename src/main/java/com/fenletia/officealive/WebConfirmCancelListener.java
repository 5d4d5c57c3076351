/*
 * Negative-button handler for WebActivityChromeClient's confirm dialog; cancelling the JsResult
 * makes the page's confirm() return false.
 */
package com.fenletia.officealive;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class WebConfirmCancelListener implements DialogInterface.OnClickListener {
	
	public final JsResult result;
	
	public WebConfirmCancelListener(JsResult result) {
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
