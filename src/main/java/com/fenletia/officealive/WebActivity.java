/*
 * Shows a web page in a WebView, loading the address passed in the starting intent's "url" extra
 * with caching disabled and " inApp" appended to the user agent. Page scripts can call two
 * bridges: the nested JsBridge under "android" and jsbridge.JsBridge under "ace_and_interface".
 * Through JsBridge, the page can request a delayed reload, close the screen with a "url_reload"
 * result, or read the app version, advertising ID and limit-ad-tracking flag. The back key leaves
 * at once on a construction page, otherwise walks the WebView history and finishes when there is
 * none.
 */
package com.fenletia.officealive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;


import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.my.MyProgressBar;


import app.ui.BaseActivity;
import app.ui.LogUtil;
import app.ui.ReloadAndClearRunnable;
import app.ui.WebActivityWebViewClient;

import logging.AppLogger;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    public MyApplication app = null;
    /**
     * Set false in onResume and true in onPause, so it reflects whether the screen is in the
     * foreground.
     */
    public boolean paused = false;
    public WebView webView = null;
    public String url = "";    
    /**
     * onBackPressed does not use this field; it matches the substring "construction.html" in the
     * current URL instead.
     */
    public String constructionPageUrl = "file:///android_asset/www/html/mobile_a/construction.html";
    public boolean pageStarted = false;    
    public final class JsBridge {

		public final Context context;
		
		public JsBridge(Context context) {
			this.context = context;
			
            // The advertising ID lookup blocks, so it runs on its own thread; until it finishes,
            // or if it throws, getGaid returns null and getIsLAT returns false.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                	try {
                		AdvertisingIdClient.Info adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(JsBridge.this.context);
                        gaid = adInfo.getId();
                        limitAdTracking = adInfo.isLimitAdTrackingEnabled();                        
                	}catch(Exception e) {
                	}
                }
            }).start();
		}
		
		@JavascriptInterface
		public void jsReload() {
			AppLogger.log("WebActivity","jsReload()");
			runOnUiThread(new Runnable() {
			    @Override
			    public final void run() {
			    	// Hands the reload to ReloadAndClearRunnable on the main looper after a 10 ms
			    	// delay.
			    	new Handler(Looper.getMainLooper()).postDelayed(new ReloadAndClearRunnable(WebActivity.this), 10);
			    }
			});		 		
		}

		@JavascriptInterface
		public void jsClose(final String reloadUrl) {
			LogUtil.log("jsClose() : ", reloadUrl, "WebActivity");
			runOnUiThread(new Runnable() {
			    @Override
			    public final void run() {
			    	Intent intent = new Intent ();
			    	// The caller receives RESULT_OK with the page-supplied URL in "url_reload",
			    	// and the screen closes right after.
			    	intent.putExtra("url_reload", reloadUrl);
			    	setResult(RESULT_OK, intent);
			    	finish();
			    }
			});		 		
		}
		
		@JavascriptInterface
		public String jsGetAppVersion() {
			AppLogger.log("WebActivity","jsGetAppVersion()");
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String versionName = packageInfo.versionName;
			AppLogger.log("WebActivity","versionName : " + versionName);
			// Prefixes the version name with "v"; for example, "1.4.2" becomes "v1.4.2".
			return "v"+versionName;		
		}
		
		@JavascriptInterface
		public String getGaid() {
			return gaid;
		}
		public String gaid;
		
		@JavascriptInterface
		public boolean getIsLAT() {
			return limitAdTracking;
		}
		public boolean limitAdTracking;
    	
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        AppLogger.log("WebActivity","onCreate()");
        this.setContentView(R.layout.activity_web);   
        
		SharedPreferences sharedPref = this.getSharedPreferences("pref_app", Context.MODE_PRIVATE);	
        // Logcat output defaults to on when the preference is absent, and the value is copied into
        // the static AppLogger.showLogcat.
        boolean showLogcat = sharedPref.getBoolean("key_show_logcat", true);
        AppLogger.showLogcat = showLogcat;
        sharedPref.getBoolean("key_save_logcat", false);

        this.findViewById(R.id.back_button).setOnClickListener(this);	
        MyProgressBar.setupProgressBar(this,this.findViewById(R.id.layoutProgress));        
        webView = (WebView) this.findViewById(R.id.webview);	
        app = (MyApplication)this.getApplicationContext();	 
		 
    	Bundle extras = getIntent().getExtras();
    	// The starting intent must carry extras with a "url" string, which is later passed to
    	// loadUrl.
    	url = extras.getString("url");
    	AppLogger.log("WebActivity","open url : " + url);
               
    	MyApplication.sendAcsMessage(this, "결제하기 화면");    

        // Clearing the cache here and using LOAD_NO_CACHE below fetches pages from the network on
        // each load.
        webView.clearCache(true);
	    WebSettings webSettings = webView.getSettings();
	       
    	webView.getSettings().setJavaScriptEnabled(true);
    	// Pages receive the default user agent with " inApp" appended.
    	webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " inApp");
    	webView.clearFormData();
    	
    	// set webview interface.
    	webView.addJavascriptInterface(new JsBridge(WebActivity.this), "android");    	
    	
    	webView.addJavascriptInterface(new jsbridge.JsBridge(), "ace_and_interface");

        // localStorage        
        webSettings.setDomStorageEnabled(true);        
        // A fixed 100% text zoom keeps page text from following the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);   
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        webView.setWebChromeClient(new WebActivityChromeClient(this));
        webView.setWebViewClient(new WebActivityWebViewClient(this));
		
        // Set immediately before the first loadUrl.
        this.pageStarted = true;
        AppLogger.log("WebActivity","open url 3 : " + url);
        webView.loadUrl(url);    		

    }
    
	@Override
	public final void onStart() {
		super.onStart();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();

		AppLogger.log("WebActivity","onDestroy() ");

	}

	@Override
	public final void finish() {
		AppLogger.log("WebActivity","finish() ");

		super.finish();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	 
		this.paused = false;
	}
	 
	@Override
	public final void onPause() {
		super.onPause();
	   
		this.paused = true;
	}
	
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_button:
        	finish();
        	break;
        }
    }
    
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.log("WebActivity", "onActivityResult() requestCode:" + requestCode + " resultCode :" + resultCode+ " data :" + data);
	}
	
	public static final int defaultCode = 0;
	
    @Override
    public final void onBackPressed() {
    	AppLogger.log("WebActivity","onBackPressed");
    	
		// The construction-page check comes first, so that page closes even when history exists; a
		// null WebView is a no-op, and stopLoading runs before goBack.
		if(this.webView != null && this.webView.getUrl() != null && this.webView.getUrl().indexOf("construction.html") > -1) {
	  		finish();
	  		return;
		} else if (this.webView == null) {
			return;
		} else if (this.webView.canGoBack()) {
	    	this.webView.stopLoading();
	    	this.webView.goBack();
	    	return;
    	} 
    	else {
	  		finish();
	  		return;
		}
    }	 
}
