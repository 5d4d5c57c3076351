/*
 * Activity that shows the single page named by the launching intent's "url" extra. It loads that
 * page in a WebView that is created on the first resume and torn down on finish or destroy.
 * onCreate reads logging preferences, sets up the progress layout and sends a log message chosen
 * by the URL. onResume builds the WebView with JavaScript, DOM storage, no caching and two script
 * bridges, then loads the URL. Page script can close the activity or request a reload through the
 * "android" bridge.
 */
package com.fenletia.officealive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;


import app.dialogs.OkDialog;
import logging.AppLogger;
import app.ui.AppWebViewClient;
import app.ui.BaseActivity;
import app.ui.DismissAndFinishClickListener;
import app.ui.DismissAndFinishOnKeyListener;
import app.ui.WebReloadRunnable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.my.MyProgressBar;

public class WebActivity3 extends BaseActivity implements View.OnClickListener {
	public static final int DEFAULT_CODE = 0;

	public FrameLayout webContainer;
	public View progressLayout;

	public MyApplication app = null;

	public boolean paused = false;

	public WebView webView = null;
	public String url = "";
	/**
	 * onBackPressed matches this page by the substring "construction.html" and closes the activity
	 * instead of going back.
	 */
	public String constructionPageUrl = "file:///android_asset/www/html/mobile_a/construction.html";

	public boolean webViewLoaded=false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLogger.log("WebActivity3", "onCreate()");

		setContentView(R.layout.activity_web3);

		SharedPreferences pref = getSharedPreferences("pref_app", Context.MODE_PRIVATE);
		// 로그 출력 설정
		AppLogger.showLogcat = pref.getBoolean("key_show_logcat", true);
		pref.getBoolean("key_save_logcat", false);

		progressLayout = findViewById(R.id.layoutProgress);

		MyProgressBar.setupProgressBar(WebActivity3.this, progressLayout);

		app = (MyApplication) getApplicationContext();

		Bundle ebundle = getIntent().getExtras();
		// The launching intent must carry extras with a "url" string; the comparison below
		// dereferences it.
		url = ebundle.getString("url");

		// 로그용
		if (url.equals("https://portal.example/mbl/changePassword.do")) { // 비밀번호 재설정
			app.sendAcsMessage(WebActivity3.this,"비밀번호 재설정 화면");
		}else{
			app.sendAcsMessage(WebActivity3.this,"회원가입 화면");
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		AppLogger.log("WebActivity3", "onDestroy() ");
		// 웹 초기화
		clearWebView();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onResume() {
		super.onResume();

		paused = false;

		// Built once per activity instance, on the first resume, so returning from the background
		// keeps the loaded page.
		if (webView == null) {
			webView = new WebView(this);

			webContainer = (FrameLayout) findViewById(R.id.webview_container);
			webContainer.addView(webView);

			// 혹시 모를 정보 및 캐쉬 삭제
			webView.clearCache(true);

			WebSettings settings = webView.getSettings();
			webView.getSettings().setJavaScriptEnabled(true);
			String userAgent = webView.getSettings().getUserAgentString() + " inApp";
			webView.getSettings().setUserAgentString(userAgent);

			webView.clearFormData();
			webView.addJavascriptInterface(new JsBridge(this), "android");
			webView.addJavascriptInterface(new jsbridge.JsBridge(), "ace_and_interface");

			settings.setDomStorageEnabled(true);
			settings.setTextZoom(100);

			settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 항상 새롭게 데이터를 받아옴.
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 하드웨어 가속 사용

			// A plain WebChromeClient leaves alert() and confirm() to WebView's default handling
			// rather than the custom chrome clients in this package.
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new AppWebViewClient(this));

			webViewLoaded=true;
			webView.loadUrl(url);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public final void finish() {
		AppLogger.log("WebActivity3", "finish() ");
		// onDestroy calls clearWebView again; that second call only empties the container, since
		// webView is already null.
		clearWebView();
		super.finish();
	}

	@Override
	public final void onBackPressed() {
		AppLogger.log("WebActivity3", "onBackPressed");

		if (webView == null) {
			return;
		} else if (webView.getUrl() != null && webView.getUrl().indexOf("construction.html") > -1) {
			finish();
		} else if (webView.canGoBack()) {
			webView.stopLoading();
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppLogger.log("WebActivity3", "onActivityResult() requestCode:" + requestCode + " resultCode :" + resultCode + " data :" + data);

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Destroys the WebView only after removing it from the container and loading about:blank.
	 * Nulling the field afterward makes onBackPressed return early and lets a repeat call stop at
	 * the null check.
	 */
	public final void clearWebView() {
		if (webContainer.getChildCount() > 0) {
			webContainer.removeAllViews();
		}

		if (webView == null) {
			return;
		}

		webView.clearHistory();
		// 혹시 모를 정보 및 캐쉬 삭제
		webView.clearCache(true);
		webView.loadUrl("about:blank");
		webView.onPause();
		webView.removeAllViews();
		webView.destroyDrawingCache();

		webView.destroy();

		webView = null;
	}

	/**
	 * Exposed to page script as "android". The advertising ID is read on a separate thread because
	 * AdvertisingIdClient blocks and must not run on the main thread. Until that thread finishes,
	 * or if it fails, getGaid returns null and getIsLAT returns false.
	 */
	public final class JsBridge {

		public final Context _context;
		public String advertisingId;
		public boolean limitAdTracking;

		public JsBridge(final Context context) {
			_context = context;

			final Thread idThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
						advertisingId = idInfo.getId();
						limitAdTracking = idInfo.isLimitAdTrackingEnabled();
					} catch (Exception ex) {

					}
				}
			});
			idThread.start();
		}

		@JavascriptInterface
		public String getGaid() {
			return advertisingId;
		}

		@JavascriptInterface
		public boolean getIsLAT() {
			return limitAdTracking;
		}

		@JavascriptInterface
		public void jsClose() {
			AppLogger.log("WebActivity3", "jsClose()");
			// Bridge methods run on a WebView background thread, so finishing is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		@JavascriptInterface
		public void jsReload() {

			AppLogger.log("WebActivity3", "jsReload()");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadWebView();
				}
			});
		}
	}

	private void reloadWebView() {

		AppLogger.log("WebActivity3", "reloadWebView : " + url);

		// handler 로 웹 링크 호출
		Handler handler = new Handler(Looper.getMainLooper());
		// WebReloadRunnable runs on the main looper after a 10 ms delay.
		handler.postDelayed(new WebReloadRunnable(this), 10);
	}

	/**
	 * Shows message in an OkDialog whose button clicks and key presses go to
	 * DismissAndFinishClickListener and DismissAndFinishOnKeyListener, both given activity and
	 * dialog.
	 */
	public static void showAlert(final WebActivity3 activity, String message) {
		String title = activity.getString(R.string.app_name);
		final OkDialog dialog = new OkDialog(activity);

		View.OnClickListener buttonListener = new DismissAndFinishClickListener(activity, dialog);
		dialog.setOnKeyListener(new DismissAndFinishOnKeyListener(activity, dialog));
		dialog.message = message;
		dialog.buttonListener = buttonListener;
		dialog.show();
	}
}
