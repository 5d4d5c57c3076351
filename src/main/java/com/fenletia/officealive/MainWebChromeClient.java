/*
 * Routes the main WebView's browser-side events into native behavior. Console output goes to the
 * app log, and alert() and confirm() open native dialogs whose listeners settle the JsResult. File
 * chooser requests open an image picker, and camera capture is granted only when the app already
 * holds the camera permission. Each JavaScript dialog handler returns true, so the page script
 * waits until a listener confirms or cancels.
 */
package com.fenletia.officealive;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.OkDialog;
import logging.AppLogger;
import androidx.core.app.ActivityCompat;

public final class MainWebChromeClient extends WebChromeClient {

	public final MainActivity activity;

	public MainWebChromeClient(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * 웹뷰 콘솔 로그
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage cmsg) {

		String mMsg = new StringBuilder("WebChromeClient: ").append(cmsg.message()).append(" -- (").append(cmsg.lineNumber())
				.append("/").append(cmsg.sourceId()).append(")").toString();
		AppLogger.log("MainActivity", mMsg);
		return true;
	}

	/**
	 * 사용자 정의 alert 창 - 확인버튼만
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// AlertOkListener both dismisses this dialog and confirms result in a single click.
		OkDialog dialog = new OkDialog(activity);
		View.OnClickListener buttonListener = new AlertOkListener(dialog, result);
		dialog.setOnDismissListener(new AlertDismissListener());
		dialog.message = message;
		dialog.buttonListener = buttonListener;
		dialog.show();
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
				// Plain text such as "Delete?" throws here and keeps the defaults; optString
				// returns "" for absent keys, so {"message":"Hi"} gets the platform OK and Cancel
				// labels.
				JSONObject jsonObject = new JSONObject(message);
				body = jsonObject.optString("message");

				positiveButtonTitle = jsonObject.optString("positive");
				negativeButtonTitle = jsonObject.optString("negative");
			} catch (JSONException e) {
				AppLogger.log("MainActivity", "JSONException: " + e.getMessage());
			}

			// An empty or missing "message" key leaves the original string, JSON included, as the
			// dialog text.
			if (!TextUtils.isEmpty(body)) {
				message = body;
			}

			if (TextUtils.isEmpty(positiveButtonTitle)) {
				positiveButtonTitle = activity.getString(android.R.string.ok);
			}

			if (TextUtils.isEmpty(negativeButtonTitle)) {
				negativeButtonTitle = activity.getString(android.R.string.cancel);
			}

			new AlertDialog.Builder(activity)
					.setMessage(message)
					.setPositiveButton(positiveButtonTitle, new ConfirmOkListener(result))
					.setNegativeButton(negativeButtonTitle, new ConfirmCancelListener(result))
					.setCancelable(false)
					.create()
					.show();

			return true;
		} catch (Throwable th) {
			throw th;
		}
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uriValueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		// The activity keeps this callback and must pass it the picked URIs when the chooser
		// returns with request code 9999.
		activity.filePathCallback = uriValueCallback;

		// 이미지 선택 화면 호출
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.image_upload_chooser_text)), 9999);
		return true;
	}

	@Override
	public void onProgressChanged(WebView webView, int i) { }

	@Override
	public Bitmap getDefaultVideoPoster() {
		// A blank 10x10 ARGB bitmap serves as the poster drawn for video elements before playback.
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	@TargetApi(21)
	@Override
	public void onPermissionRequest(PermissionRequest request) {
		// The first video-capture entry decides the whole request; requests without one, such as
		// audio only, are denied at the end.
		for (String permission : request.getResources()) {
			if (permission.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
				// Without the camera permission the app asks for it with request code 102 and
				// denies this request, so the page has to ask again after the user grants it.
				if (activity.app.getApplicationContext().getPackageManager().checkPermission(Manifest.permission.CAMERA, activity.app.getApplicationContext().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
					if (activity.app.getApplicationContext().getPackageManager().checkPermission(Manifest.permission.CAMERA, activity.app.getApplicationContext().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 102);
					}

					request.deny();
					return;
				} else {
					request.grant(new String[] { PermissionRequest.RESOURCE_VIDEO_CAPTURE });
					return;
				}
			}
		}
		request.deny();
		return;
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		super.onPermissionRequestCanceled(request);
		Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
	}
}
