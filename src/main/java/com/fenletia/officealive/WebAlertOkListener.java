/*
 * OK-button handler for WebActivityChromeClient's alert dialog; confirming the JsResult lets the
 * paused page script continue.
 */
package com.fenletia.officealive;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class WebAlertOkListener implements DialogInterface.OnClickListener {
	
	public final JsResult result;
	
	public WebAlertOkListener(JsResult result) {
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
