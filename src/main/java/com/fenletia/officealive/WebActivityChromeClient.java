/*
 * Handles browser-side events for any Activity's WebView. Console messages and load progress go to
 * the app log under the "WebActivity" tag. alert() and confirm() open non-cancelable AlertDialogs
 * whose Web*Listener buttons settle the JsResult.
 */
package com.fenletia.officealive;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLogger;

public final class WebActivityChromeClient extends WebChromeClient {

	public final Activity activity;

	public WebActivityChromeClient(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 웹뷰 콘솔 로그
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage cmsg) {

		String mMsg = new StringBuilder("WebChromeClient: ").append(cmsg.message()).append(" -- (").append(cmsg.lineNumber())
				.append("/").append(cmsg.sourceId()).append(")").toString();
		AppLogger.log("WebActivity", mMsg);
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The single OK button confirms result; returning true keeps the script waiting until it
		// is pressed.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new WebAlertOkListener(result))
				.setCancelable(false)
				.create()
				.show();

		return true;
	}

	/**
	 * 네이티브 confirm 창
	 * 
	 * @param message  => {"message": "메시지내용","positive": "확인버튼명칭","negative": "취소버튼명칭"}
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		try {
			// JSON 타입으로 파라미터 값이 넘어와서, JSONObject 로 받음
			String body = message;
			String positiveButtonTitle = null;
			String negativeButtonTitle = null;

			try {
				// Accepts {"message":"Save?","positive":"Yes","negative":"No"}; non-JSON text such
				// as "Save?" fails parsing, is logged and is shown as-is.
				JSONObject jsonObject = new JSONObject(message);
				body = jsonObject.optString("message");

				positiveButtonTitle = jsonObject.optString("positive");
				negativeButtonTitle = jsonObject.optString("negative");
			} catch (JSONException e) {
				AppLogger.log("WebActivity", "JSONException: " + e.getMessage());
			}

			// A JSON object without a "message" key keeps the raw JSON text as the dialog body.
			if (!TextUtils.isEmpty(body)) {
				message = body;
			}

			// optString yields "" for missing keys, so absent labels fall back to the platform OK
			// and Cancel strings.
			if (TextUtils.isEmpty(positiveButtonTitle)) {
				positiveButtonTitle = activity.getString(android.R.string.ok);
			}

			if (TextUtils.isEmpty(negativeButtonTitle)) {
				negativeButtonTitle = activity.getString(android.R.string.cancel);
			}

			new AlertDialog.Builder(activity)
					.setMessage(message)
					.setPositiveButton(positiveButtonTitle, new WebConfirmOkListener(result))
					.setNegativeButton(negativeButtonTitle, new WebConfirmCancelListener(result))
					.setCancelable(false)
					.create()
					.show();

			return true;
		} catch (Throwable th) {
			throw th;
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// newProgress runs from 0 to 100 as the page loads.
		AppLogger.log("WebActivity", "onProgressChanged: " + newProgress);
	}


}
