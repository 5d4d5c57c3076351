/*
 * Hosts the app's main WebView screen and the native side of its JavaScript bridge. onCreate runs
 * startup checks and may show blocking alerts: the signing certificate digest, the installer
 * package, ADB and root. onResume sends the user to PermissionActivity on first run or to
 * LoginActivity when there is no API token. Otherwise it builds the WebView once and loads the
 * token login page. Web pages call JsBridge to issue, open, query and delete mobile keys. Issuing
 * runs setupEndpoint2, then endpointManager.endpointSetup, then handleLorvoTorTransactionCompleted
 * or handleLorvoTorTransactionFailed, then checkEndpointSetup, which polls until mobileKeyInfo is
 * no longer "NULL". The counters and flags below carry that flow across delayed main-thread posts.
 */
package com.fenletia.officealive

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cyvirio.ace.ACSDK
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.selbevia.origo.api.OrigoMobileKey
import com.selbevia.origo.api.OrigoLorvoTorCallback
import com.selbevia.origo.api.OrigoLorvoTorException
import com.fenletia.officealive.my.MyApplication
import com.fenletia.officealive.my.MyProgressBar
import com.fenletia.officealive.openApi.OpenApi
import com.fenletia.officealive.util.typePermissionCallback

import jsbridge.JsBridge as AceBridge
import app.user.ApiManager
import app.user.LogoutCallback
import app.dialogs.OkCancelDialog
import app.dialogs.OkDialog
import logging.AppLogger
import app.util2.PermissionBottomSheet
import app.logging.RootDetector
import securestorage.SecureStorageManager

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList

import kotlin.system.exitProcess

import app.ui.DismissAndRunClickListener
import app.ui.CloseDialogClickListener
import app.ui.DismissOnKeyListener
import app.ui.EmptyDismissListener
import app.ui.ExitAppOnClickListener
import app.ui.FileDownloadListener
import app.ui.HidStatusUpdateTask
import app.ui.LoadMainUrlTask
import app.ui.LogUtil
import app.ui.LogoutResultLogger
import app.ui.MainCallbackTask
import app.ui.MainWebViewClient
import app.ui.SimpleDialogDismissClickListener

class MainActivity : AppCompatActivity(), View.OnClickListener, OrigoLorvoTorCallback,
    PermissionBottomSheet.BottomSheetListener {

    /**
     * Application instance, assigned in onCreate; almost every method dereferences it with !!, so
     * none of them may run before onCreate.
     */
    @JvmField var app: MyApplication? = null
    /**
     * jsGetGpsInfo replaces this client and locationRequest on every call; only locationCallback
     * writes lastLocation.
     */
    var fusedLocationClient: FusedLocationProviderClient? = null
    var lastLocation: Location? = null
    var locationRequest: LocationRequest? = null

    /**
     * Set to true when a device-matched issue request starts (two-argument jsIssueMobileID);
     * cleared by the success dialog's button or by a final failure.
     */
    var mobileKeyIssuing = false

    var accelerometer: Sensor? = null
    /**
     * Registered with sensorManager in onResume and unregistered in onPause, so shakes are only
     * detected while the screen is in front.
     */
    var sensorListener: ShakeDetector? = null
    var sensorManager: SensorManager? = null // 센서 관리자 객체
    /**
     * One slot shared by both show*PermissionDialog methods, so at most one permission bottom
     * sheet is tracked at a time.
     */
    var permissionDialog: PermissionBottomSheet? = null

    /**
     * Poll counter for checkEndpointSetup, reset to 0 by setupEndpoint2. Calls made with values 0
     * through 10 may poll again; the call that sees 11 reports failure. On success it is set to
     * 100.
     */
    var setupRetryCount = 0
    /**
     * True while an endpointSetup call is outstanding; both transaction callbacks clear it, and
     * both setupEndpoint2 and the retry runnable check it before starting another.
     */
    var endpointSetupInProgress = false

    var progressLayout: View? = null

    @JvmField var webView: WebView? = null
    var webViewContainer: FrameLayout? = null
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Counts failed setup transactions within one issue attempt; setupEndpoint2 resets it, and
     * completion or a final failure sets it to 100, above the retry limit of 10.
     */
    var setupFailCount = 0
    /**
     * Endpoint code from the last setupEndpoint2 call, reused by delayed retries and by the
     * SUCCESS/FAIL status reports.
     */
    var endpointId = ""
    /**
     * Request code shared by jsOpenPaymentWebPage and the matching branch in onActivityResult.
     */
    var webActivityRequestCode = 543
    /**
     * Local asset page; onBackPressed treats any URL containing construction.html as a page where
     * back goes to the exit logic instead of history.
     */
    @JvmField var constructionPageUrl =
        "file:///android_asset/www/html/mobile_a/construction.html"
    /**
     * Set to true by reloadWebView each time it loads the login URL.
     */
    @JvmField var reloadPending = false
    /**
     * True during the two-second window after the first back press; a second press inside that
     * window exits.
     */
    var exitPending = false
    /**
     * Mirrors the lifecycle (false in onResume, true in onPause); showErrorDialog and
     * setupEndpoint2 skip their UI while it is true.
     */
    @JvmField var paused = false

    /**
     * Listens for DownloadManager completion only between onResume and onPause and just shows a
     * toast.
     */
    var downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(applicationContext, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads this package's own versionName and logs it; both version bridge methods build their
     * answer from it.
     */
    fun getAppVersion(): String? {
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        val version = pInfo!!.versionName
        LogUtil.log("versionName : ", version, TAG)
        return version
    }

    /**
     * Order matters: onRequestPermissionsResult compares results to this array index by index, and
     * jsGetGpsInfo requests only the entries not yet granted.
     */
    var locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Keeps only the newest fix of each batch (the last list element); an empty batch leaves the
     * previous lastLocation in place.
     */
    var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            val locations = locationResult.locations
            if (locations.size > 0) {
                lastLocation = locations[locations.size - 1]
                if (lastLocation == null) return
                Log.d("MainActivity", "onLocationResult 7777777777 : " + "위도:"
                    + lastLocation!!.latitude.toString() + " 경도:"
                    + (lastLocation!!.longitude.toString() + " 정확도 : " + lastLocation!!.accuracy.toString()));
            }
        }
    }

    /**
     * GET_SIGNATURES, getInstallerPackageName and similar calls below are deprecated APIs, hence
     * the method-wide suppression.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        AppLogger.log(TAG, "onCreate()")

        // Logcat output defaults to on when the preference has never been written.
        val prefApp = getSharedPreferences("pref_app", MODE_PRIVATE)
        AppLogger.showLogcat = prefApp.getBoolean("key_show_logcat", true)
        prefApp.getBoolean("key_save_logcat", false)

        // 프로그레스
        progressLayout = findViewById(R.id.layoutProgress)
        MyProgressBar.setupProgressBar(this, progressLayout)
        // Must run before any later step that touches app, including every lifecycle method below.
        app = applicationContext as MyApplication
        findViewById<View>(R.id.button_test).setOnClickListener(this)
        findViewById<View>(R.id.button_test2).setOnClickListener(this)
        findViewById<View>(R.id.button_test3).setOnClickListener(this)
        title = null
        // Every server URL built later (reload, QR scan, payment return) is this stored base plus
        // a path; if key_was_url was never saved, the base is an empty string.
        OpenApi.setBaseUrl(
            MyApplication.appContext.getSharedPreferences(
                "pref_app",
                MODE_PRIVATE
            ).getString("key_was_url", "")
        )
        MyApplication.sendAcsMessage(this, "메인 화면")
        val context = applicationContext
        val pm = context.packageManager
        val packageName = context.packageName
        var pi: PackageInfo
        try {
            // Certificate check: only the first signer is examined. Its SHA-1 digest is
            // Base64-encoded with DEFAULT flags, which appends a line break, so the two string
            // resources must hold that exact form. On a mismatch, a non-cancelable alert is shown.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)

            // 서명 추출
            val signature = pi.signatures!![0]
            val md = MessageDigest.getInstance("SHA1")
            md.update(signature.toByteArray())
            val signatureBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT)

            // 인증서 일치 여부 체크
            if (signatureBase64 != getString(R.string.security_key1) &&
                signatureBase64 != getString(R.string.security_key2)
            ) {
                // 메시지 출력
                showSecurityAlert(getString(R.string.security1))
            }
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        } catch (e1: NoSuchAlgorithmException) {
            e1.printStackTrace()
        }

        // 설치된 경로 확인
        val installer = pm.getInstallerPackageName(packageName)
        // A null installer (for example, a package pushed with adb) also fails this test; the
        // early return then skips shake detection and the notification permission request.
        var b = (installer != null && installer.startsWith("com.android.vending"))
        LogUtil.log("installer : ", installer, TAG)
        if (!b) {
            showSecurityAlert(getString(R.string.security2))
            return
        }
        // ADB_ENABLED is a Settings.Global key read through Settings.Secure; 1 means USB debugging
        // is on. Unlike the installer check, these alerts do not stop onCreate, and both alerts
        // can be stacked.
        val isDebuggable = Settings.Secure.getInt(
            getContentResolver(),
            Settings.Global.ADB_ENABLED, 0
        ) == 1
        val safetyNet = RootDetector.isDeviceRooted()
        if (isDebuggable || safetyNet) {
            if (isDebuggable) showSecurityAlert(getString(R.string.security4))
            if (safetyNet) showSecurityAlert(getString(R.string.security3))
        }
        val osVer = Build.VERSION.SDK_INT

        // 동작 감지
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without an accelerometer; the listener is still
        // created and registered in onResume.
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorListener = ShakeDetector()
        sensorListener!!.listener = ShakeHandler(this)

        // Android 13 and later need the runtime POST_NOTIFICATIONS grant; the request uses code 1,
        // which has no branch in onRequestPermissionsResult.
        if (osVer >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_DENIED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    1
                )
            }
        }
    }

    /**
     * Clearing the in-memory token means that, if a later instance of this screen is created while
     * the process survives, its onResume goes to LoginActivity. releaseWebView returns early if
     * finish already released the view.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log(TAG, "onDestroy()")
        OpenApi.apiToken = ""
        app!!.updateScanningState()
        releaseWebView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Forwards every new intent to ACSDK.
        ACSDK.onNewIntent(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // WebActivity returns a relative path in url_reload, for example "/mbl/home.do", which is
        // loaded as baseUrl + "/mbl/home.do" 10 ms later through LoadMainUrlTask on the main
        // looper.
        if (requestCode == webActivityRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                val url = data.getStringExtra("url_reload")
                LogUtil.log("onActivityResult url : ", url, TAG)
                if (url != null && url.isNotEmpty() && url.length > 0) {
                    val completeUrl = OpenApi.baseUrl + url
                    // Pending loading the new URL
                    val h = Handler(mainLooper)
                    h.postDelayed(LoadMainUrlTask(this, completeUrl), 10)
                }
            }
        }
        // Request 9999 answers a pending WebView file chooser. If the result has a dataString,
        // that single URI replaces any clipData list. A cancelled result passes null. The callback
        // is always invoked once and then cleared, because the WebView will not offer a new
        // chooser while the old callback is pending.
        if (requestCode == 9999 && filePathCallback != null) {
            var uris: Array<Uri>? = null
            // If we have a successful return
            if (resultCode == RESULT_OK) {
                val dataUri = data!!.dataString
                val clipData = data.clipData

                // Multiple files selected
                if (clipData != null) {
                    uris = Array(clipData.itemCount) {
                        clipData.getItemAt(it).uri
                    }
                }
                if (dataUri != null) {
                    // A single file selected
                    uris = arrayOf(Uri.parse(dataUri))
                }
            }
            // Set or cancel our file path callback accordingly
            filePathCallback!!.onReceiveValue(uris)
            filePathCallback = null
        }
    }

    /**
     * super.onRequestPermissionsResult is never called, which the lint suppression allows.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // REQUEST_LOCATION results come from the request made in jsGetGpsInfo.
            REQUEST_LOCATION -> {
                if (grantResults.size > 0) {
                    for (i in permissions.indices) {
                        if (permissions[i] == locationPermissions[i]) {
                            val grantResult = grantResults[i]
                        }
                    }
                }
            }

            REQUEST_QRCODESCAN -> {
                // Loads the QR scan page only when the first permission in the result was granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    webView!!.loadUrl(OpenApi.baseUrl + "/mbl/qrScan.do")
                }
            }

            // Each granted permission triggers its own updateScanningState call, so a batch of
            // three grants refreshes scanning three times.
            REQUEST_ALL -> {
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices) {
                        val pm = permissions[i]
                        AppLogger.log(
                            TAG,
                            "onRequestPermissionsResult() pm : " + pm + " result : " + grantResults[i]
                        )
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 권한이 활성화 되어 있다면 블루투스 시작
                            app!!.updateScanningState()
                        }
                        // A denial with no rationale to show means "don't ask again" was chosen;
                        // key_first_time_permission_key is then stored as false.
                        if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) &&
                            !shouldShowRequestPermissionRationale(pm)
                        ) {
                            val editPrefApp = MyApplication.appContext.getSharedPreferences("pref_app", MODE_PRIVATE).edit()
                            editPrefApp.putBoolean("key_first_time_permission_key", false)
                            editPrefApp.apply()
                        }
                    }
                } else {
                    return
                }
            }
        }
    }

    /**
     * Order: register the download receiver, clear paused, then pass the first-run and token
     * gates. Only a logged-in user gets app.mainActivity, the WebView and the shake listener.
     */
    public override fun onResume() {
        super.onResume()
        AppLogger.log(TAG, "onResume")
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three-argument registerReceiver overload with export flags exists from Android O
            // on; older versions use the plain overload.
            registerReceiver(downloadReceiver, filter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(downloadReceiver, filter)
        }
        paused = false

        // 첫 실행 시 접근권한 요청 메세지 컨트롤
        val prefApp = MyApplication.appContext.getSharedPreferences("pref_app", MODE_PRIVATE)
        // key_isFirstRun defaults to true, so a fresh install always sees PermissionActivity
        // first; the early return leaves the WebView unbuilt.
        if (prefApp.getBoolean("key_isFirstRun", true)) {
            startActivity(Intent(this, PermissionActivity::class.java))
            return
        }
        AppLogger.log(TAG, "OFFICE ALIVE 실행-")
        val apiToken = OpenApi.apiToken
        if (apiToken == null || apiToken.isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        // Visible to the application object only while resumed; onPause sets it back to null.
        app!!.mainActivity = this
        // The WebView is built once and kept across pause and resume; only releaseWebView (from
        // finish or onDestroy) nulls it, so a later resume would rebuild it.
        if (webView == null) {
            webView = WebView(this)
            webViewContainer = findViewById(R.id.webview_container)
            webViewContainer!!.addView(webView)
            webView!!.clearCache(true)

            val settings = webView!!.getSettings()
            settings.javaScriptEnabled = true
            // The " inApp" suffix on the user agent tells served pages they run inside this app.
            webView!!.settings.userAgentString = webView!!.settings.userAgentString + " inApp"
            webView!!.clearFormData()
            // Page scripts reach JsBridge as window.android and the imported bridge as
            // window.ace_and_interface; each bridge method marked @JavascriptInterface becomes
            // callable.
            webView!!.addJavascriptInterface(JsBridge(this), "android")
            webView!!.addJavascriptInterface(AceBridge(), "ace_and_interface")
            settings.domStorageEnabled = true
            settings.textZoom = 100
            // Together with clearCache above, this makes every page come from the network rather
            // than a local cache.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            @Suppress("DEPRECATION")
            webView!!.webChromeClient = MainWebChromeClient(this)
            webView!!.setDownloadListener(FileDownloadListener(this))
            webView!!.webViewClient = MainWebViewClient(this)
            // The first load goes through the token login URL, so the page session starts already
            // authenticated.
            reloadWebView()
        }
        if (webView != null) {
            webView!!.onResume()
            webView!!.resumeTimers()
        }

        // 연결된 센서가 있다면 등록
        if (sensorManager != null && sensorListener != null) {
            // Samples the accelerometer at UI rate; accelerometer may be null when the device has
            // none.
            sensorManager!!.registerListener(
                sensorListener, accelerometer,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        AppLogger.log(TAG, "onBackPressed")
        // Navigate back in the WebView unless we're on the construction or home page
        val currentUrl = webView?.url ?: ""
        // indexOf returns -1 when the text is absent, so history navigation applies only outside
        // the construction and home pages; on those pages back goes straight to the exit logic.
        if (currentUrl.indexOf("construction.html") <= -1 && currentUrl.indexOf("home.do") <= -1) {
            if (webView != null && webView!!.canGoBack()) {
                webView!!.stopLoading()
                webView!!.goBack()
                AppLogger.log(TAG, "onBackPressed : mWebView.goBack")
                return
            }
        }

        // Double-press exit: the first press shows a toast and opens a two-second window, during
        // which an AsyncTask sleeps off the main thread and onPostExecute clears the flag. A
        // second press inside the window finishes the activity and ends the process with
        // exitProcess(0).
        if (exitPending) {
            AppLogger.log(TAG, "closeApp() 111")
            finish()
            System.runFinalization()
            exitProcess(0)
            AppLogger.log(TAG, "closeApp() 222")
            AppLogger.log(TAG, "onBackPressed : closeApp")
        } else {
            Toast.makeText(this, getString(R.string.close_toast), Toast.LENGTH_SHORT).show()
            exitPending = true
            @Suppress("DEPRECATION") val task: AsyncTask<Void, Any?, Int> =
                object : AsyncTask<Void, Any?, Int>() {
                    public override fun doInBackground(vararg voids: Void?): Int? {
                        AppLogger.log(TAG, "onBackPressed : show toast : close app ")
                        try {
                            Thread.sleep(2000)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        return 0
                    }

                    override fun onPostExecute(o: Int?) {
                        exitPending = false
                    }
                }
            task.execute()
        }
    }

    // 앱 선택사항 설정 액티비티 호출
    override fun onClick(arg0: View) {
        // Only button_test has a branch here; it opens SettingActivity.
        when (arg0.id) {
            R.id.button_test -> {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AppLogger.log(TAG, "onPause()")
        // Mirrors onResume: the application stops seeing this activity as the live main screen.
        app!!.mainActivity = null
        paused = true
        if (webView != null) {
            webView!!.onPause()
            webView!!.pauseTimers()
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch absorbs that.
        try {
            unregisterReceiver(downloadReceiver)
        } catch (e: Exception) {
        }

        // 연결된 센서가 있다면 해제
        if (sensorManager != null && sensorListener != null) {
            sensorManager!!.unregisterListener(sensorListener)
        }
    }

    /**
     * Releases the WebView before the activity finishes, so its page and timers stop right away;
     * the later call from onDestroy then sees a null webView and only clears the container.
     */
    override fun finish() {
        AppLogger.log(TAG, "finish() ")
        releaseWebView()
        super.finish()
    }

    /**
     * Not cancelable: back or outside touches cannot dismiss it, leaving the single "종료" button
     * handled by ExitAppOnClickListener.
     */
    fun showSecurityAlert(msg: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(msg).setCancelable(false)
            .setPositiveButton("종료", ExitAppOnClickListener())
        alertDialog.create().show()
    }

    /**
     * Detaches the view from its container first, then blanks, pauses and destroys it; nulling the
     * field lets onResume build a fresh one.
     */
    fun releaseWebView() {
        // Remove all views from the container
        if (webViewContainer != null && webViewContainer!!.childCount > 0) {
            webViewContainer!!.removeAllViews()
        }
        if (webView == null) {
            return
        }

        // Release the WebView
        webView!!.clearHistory()
        webView!!.clearCache(true)
        webView!!.loadUrl("about:blank")
        webView!!.onPause()
        webView!!.removeAllViews()
        webView!!.destroyDrawingCache()
        webView!!.destroy()
        webView = null
    }

    /**
     * The login URL carries the API token as the id query value, and the log cuts it off with
     * substringBefore. For base B and token T it loads "B/mbl/actionIdLogin.do?id=T" but logs only
     * "B/mbl/actionIdLogin.do". History is cleared right after the load starts, so back cannot
     * return to earlier pages.
     */
    fun reloadWebView() {
        val url = OpenApi.baseUrl + "/mbl/actionIdLogin.do?id=" + OpenApi.apiToken
        AppLogger.log(TAG, "reloadWebView : " + url.substringBefore("?id="))
        val h = Handler(mainLooper)
        h.postDelayed(object : Runnable {
            public override fun run() {
                reloadPending = true
                webView!!.loadUrl(url)
                webView!!.clearHistory()
                webView!!.clearCache(true)
            }
        }, 10)
    }

    /**
     * Skipped entirely while paused, so errors raised in the background are not shown later.
     */
    fun showErrorDialog(msg: String?) {
        getString(R.string.app_name)
        if (!paused) {
            val errorDialog = OkDialog(this)
            val listener = CloseDialogClickListener(errorDialog)
            errorDialog.setOnDismissListener(EmptyDismissListener())
            errorDialog.message = msg
            errorDialog.buttonListener = listener
            errorDialog.show()
        }
    }

    /**
     * An empty or null endpoint returns before anything changes. A call made while a setup is
     * already in flight starts nothing new, yet it still resets both counters, replaces endpointId
     * and shows the spinner.
     */
    fun setupEndpoint2(endpoint: String?) {
        LogUtil.log("Endpoint setup started : ", endpoint, TAG)
        if (endpoint == null || endpoint.isEmpty()) return
        if (endpointSetupInProgress) {
            AppLogger.log(
                TAG, "------------------ ------------------ "
                        + "이미 setupEndpoint() 호출했으므로 무시"
            )
        } else {
            endpointSetupInProgress = true
            app!!.endpointManager.endpointSetup(this, endpoint)
        }
        setupRetryCount = 0
        endpointId = endpoint
        setupFailCount = 0
        if (!paused) {
            MyProgressBar.showCircleProgress(this, progressLayout)
            AppLogger.log(TAG, "showProgress--------------------")
        }
    }

    /**
     * Called once per completed setup transaction. While mobileKeyInfo is still "NULL", it calls
     * updateApi and checks again every 5 s. Starting from 0, calls at counts 0 through 10 repost,
     * and the call that sees 11 reports failure, about 55 s after the first check.
     */
    fun checkEndpointSetup() {
        AppLogger.log(
            TAG, "**********************************************"
                    + "************Start yourFuncHere - " + setupRetryCount
        )
        if (setupRetryCount > 10) {
            hideProgress()
            AppLogger.log(TAG, "Endpoint setup failed: " + "UNKNOWN ERROR")
            showErrorDialog("모바일 사원증 발급이 실패하였습니다.\n\nUNKNOWN ERROR")
            // Reports the failed attempt for the same endpointId with an empty card number.
            HidStatusUpdateTask(this, endpointId, "", "FAIL").execute(3)
            mobileKeyIssuing = false
            return
        }
        setupRetryCount++
        if (app!!.mobileKeyInfo == "NULL") {
            updateApi()
            val h = Handler(mainLooper)
            h.postDelayed(object : Runnable {
                public override fun run() {
                    checkEndpointSetup()
                    AppLogger.log(
                        TAG, "**********************************************"
                                + "****************End yourFuncHere repeat :" + (setupRetryCount - 1)
                    )
                }
            }, 5000)
            return
        }
        AppLogger.log(
            TAG, "**********************************************"
                    + "****************End yourFuncHere - END : " + (setupRetryCount - 1)
        )
        // Puts the counter above the limit of 10.
        setupRetryCount = 100
        hideProgress()
        AppLogger.log(TAG, "onEndpointSetUpComplete")
        AppLogger.log(TAG, "모바일사원증 발급이 성공하였습니다--------------------")
        val successDialog = OkDialog(this)
        val listener = View.OnClickListener {
            successDialog.dismiss()
            // The SUCCESS report is sent only when the user taps the dialog button, using the
            // first key's card number from getCardNumber.
            HidStatusUpdateTask(this, endpointId, getCardNumber(), "SUCCESS").execute(3)
            AppLogger.log(TAG, "***************************************End yourFuncHere - END" + "**************")
            mobileKeyIssuing = false
            app!!.refreshLorvoTor()
            app!!.updateScanningState()
        }
        successDialog.setOnDismissListener(NoOpDismissListener())
        successDialog.message = "모바일 사원증 발급이 성공하였습니다."
        successDialog.buttonListener = listener
        successDialog.show()
    }

    /**
     * A failed endpoint transaction clears the in-flight flag and then either schedules a retry or
     * reports a final failure.
     */
    override fun handleLorvoTorTransactionFailed(ex: OrigoLorvoTorException) {
        setupFailCount++
        AppLogger.log(
            TAG, "------------------ ------------------ "
                    + "setupEndpoint 실패 : " + setupFailCount
        )
        AppLogger.log(TAG, "Endpoint setup failed: " + ex.errorCode + "\n" + ex.toString())
        endpointSetupInProgress = false
        var isRecoverable = false
        // Only these three error code names count as transient; any other code is treated as final
        // on the first failure.
        when (ex.errorCode.name) {
            "SERVER_UNREACHABLE", "SDK_BUSY", "INTERNAL_ERROR" -> isRecoverable = true
            else -> isRecoverable = false
        }
        // Retry rules: a recoverable code, an endpoint of at least 5 characters and no more than
        // 10 failures. For example, the 11th consecutive recoverable failure makes setupFailCount
        // 11, so it falls through to the final error instead of retrying.
        if (isRecoverable && endpointId.length >= 5 && setupFailCount <= 10) {
            val h = Handler(mainLooper)
            // The retry reads endpointId when it runs, 5 s later, so a newer setupEndpoint2 call
            // in between changes which endpoint is retried.
            h.postDelayed(object : Runnable {
                public override fun run() {
                    val endpoint = endpointId
                    if (endpointSetupInProgress) {
                        AppLogger.log(
                            TAG, "------------------ ------------------ "
                                    + "이미 setupEndpoint() 호출했으므로 무시"
                        )
                    } else {
                        endpointSetupInProgress = true
                        app!!.endpointManager.endpointSetup(this@MainActivity, endpoint)
                    }
                }
            }, 5000)
            return
        }
        if (setupFailCount != 100) {
            // The final failure path hides the spinner, shows the error code, sends a FAIL report
            // and clears mobileKeyIssuing, all posted 100 ms later on the main thread.
            val h = Handler(mainLooper)
            h.postDelayed(object : Runnable {
                public override fun run() {
                    hideProgress()
                    showErrorDialog("모바일 사원증 발급이 실패하였습니다.\n\n" + ex.errorCode)
                    HidStatusUpdateTask(this@MainActivity, endpointId, "", "FAIL").execute(3)
                    mobileKeyIssuing = false
                }
            }, 100)
        }
        setupFailCount = 100
    }

    /**
     * Success only means the transaction finished; checkEndpointSetup still waits for
     * mobileKeyInfo to change before declaring the key issued.
     */
    override fun handleLorvoTorTransactionCompleted() {
        AppLogger.log(TAG, "------------------ ------------------ "
                + "setupEndpoint 성공   ")
        setupFailCount = 100
        endpointSetupInProgress = false
        AppLogger.log(TAG, "Endpoint setup success()")
        app!!.endpointUpdating = false
        updateApi()
        checkEndpointSetup()
    }

    /**
     * Asks the application to refresh endpoint state; checkEndpointSetup calls it before every
     * poll.
     */
    fun updateApi() {
        AppLogger.log(TAG, "updateApiAction()")
        app!!.updateEndpoint2()
    }

    // 첫 번째 모바일 키의 카드 번호, 없으면 "0"
    fun getCardNumber(): String? {
        var list: List<OrigoMobileKey>? = null
        if (app!!.mobileKeyList != null && !app!!.mobileKeyList!!.isEmpty()) list =
            app!!.mobileKeyList
        var cardNumber: String? = "0"
        if (list == null) {
            return "0"
        }
        val key = list[0]
        if (key != null) {
            AppLogger.log(TAG, "card number : " + key.cardNumber)
            cardNumber = key.cardNumber
        }
        return cardNumber
    }

    /**
     * Extras default to empty strings and are replaced with the first key's label and card number
     * when a key exists.
     */
    fun openMobileKeyActivity() {
        val intent = Intent(this@MainActivity, MobileKeyActivity::class.java)
        intent.putExtra("label", "")
        intent.putExtra("cardnum", "")
        var list: List<OrigoMobileKey>? = null
        if (app!!.mobileKeyList != null && !app!!.mobileKeyList!!.isEmpty()) list =
            app!!.mobileKeyList
        if (list == null) {
            intent.putExtra("label", "")
            intent.putExtra("cardnum", "")
        } else {
            val key = list[0]
            if (key != null) {
                AppLogger.log(TAG, "card number : " + key.cardNumber)
                intent.putExtra("label", key.label)
                intent.putExtra("cardnum", key.cardNumber)
            }
        }
        startActivity(intent)
    }

    /**
     * BottomSheetListener callback from PermissionBottomSheet; it only logs.
     */
    override fun onClose() {
        AppLogger.log(TAG, "dfsadfasdfsdddddddddddddd")
    }

    /**
     * Called with the bottom sheet's view; btn_close9 gets a listener that does nothing.
     */
    override fun getView(view: View) {
        AppLogger.log(TAG, "dfsadfasdfsdddddddddddddd  vvvvvvv")
        val btn = view.findViewById<View>(R.id.btn_close9)
        btn.setOnClickListener(NoOpClickListener())
    }

    fun hideProgress() {
        // Hides the whole progress layout that MyProgressBar.showCircleProgress revealed.
        progressLayout!!.visibility = View.GONE
        AppLogger.log(TAG, "dismissProgress--------------------")
    }

    fun showBluetoothPermissionDialog() {
        AppLogger.log(TAG, "doBlePermissionConfirm2")

        // 이미 다이얼로그가 떠있을 경우 처리
        if (permissionDialog != null) {
            if (permissionDialog!!.isVisible) {
                return
            } else {
                permissionDialog!!.dismiss()
                permissionDialog = null
            }
        }

        // 다이얼로그 생성 및 호출
        permissionDialog = PermissionBottomSheet()
        permissionDialog!!.listener = this
        permissionDialog!!.permissionType = typePermissionCallback.enum_Bluetooth
        permissionDialog!!.setTexts(
            "블루투스가 꺼져 있습니다.",
            "블루투스가 꺼져 있으며 모바일 사원증이 제대로 동작하지 않습니다."
        )
        // FragmentManager.show can throw, for example IllegalStateException after the activity
        // state was saved; dropping the reference lets the next call try again.
        try {
            permissionDialog!!.show(getSupportFragmentManager(), permissionDialog!!.getTag())
        } catch (ee: Exception) {
            permissionDialog = null
        }
    }

    /**
     * Same flow as showBluetoothPermissionDialog, but with location-service texts and the GPS
     * permission type.
     */
    fun showGpsPermissionDialog() {
        AppLogger.log(TAG, "doGPSPermissionConfirm2")

        // 이미 다이얼로그가 떠있을 경우 처리
        if (permissionDialog != null) {
            if (permissionDialog!!.isVisible) {
                return
            } else {
                permissionDialog!!.dismiss()
                permissionDialog = null
            }
        }

        // 다이얼로그 생성 및 호출
        permissionDialog = PermissionBottomSheet()
        permissionDialog!!.listener = this
        permissionDialog!!.setTexts(
            "위치 서비스가 꺼져 있습니다.",
            "블루투스가 작동하려면 위치 서비스를 활성화해야 합니다. 모바일 사원증이 제대로 동작하지 않습니다."
        )
        permissionDialog!!.permissionType = typePermissionCallback.enum_GPSServices
        try {
            permissionDialog!!.show(getSupportFragmentManager(), permissionDialog!!.getTag())
        } catch (ee: Exception) {
            permissionDialog = null
        }
    }

    // js 에서 native function call
    /** The shake detector's listener: a shake reloads the issued-card page of this screen. */
    class ShakeHandler(@JvmField val activity: MainActivity) : ShakeDetector.ShakeCallback

    /**
     * WebView calls these methods on its own background thread, not the UI thread. That is why
     * most UI work below is posted to the main looper, with delays of 100 or 300 ms.
     */
    inner class JsBridge(val context: Context) {
        var advertisingId: String? = null
        var limitAdTracking: Boolean = false

        /**
         * AdvertisingIdClient blocks and cannot run on the main thread, so it runs on its own
         * thread. Until it finishes, or if it throws, getGaid returns null and getIsLAT returns
         * false.
         */
        init {

            // 광고 ID 가져오기 (백그라운드 스레드)
            Thread(object : Runnable {
                override fun run() {
                    try {
                        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        advertisingId = adInfo.id
                        limitAdTracking = adInfo.isLimitAdTrackingEnabled
                    } catch (e: Exception) {
                    }
                }
            }).start()
        }

        @JavascriptInterface
        fun getGaid(): String? {
            return advertisingId
        }

        @JavascriptInterface
        fun getIsLAT(): Boolean {
            return limitAdTracking
        }

        /**
         * Both jsClose overloads only log, so pages can call either form.
         */
        @JavascriptInterface
        fun jsClose() {
            AppLogger.log(TAG, "jsClose()")
        }

        @JavascriptInterface
        fun jsClose(aas: String?) {
            AppLogger.log(TAG, "jsClose()")
        }

        @JavascriptInterface
        fun jsLogin() {
            AppLogger.log(TAG, "jsLogin()")
        }

        @JavascriptInterface
        fun jsReload() {
            AppLogger.log(TAG, "jsReload()")
            // reloadWebView touches the WebView, which must happen on the UI thread.
            runOnUiThread(object : Runnable {
                public override fun run() {
                    reloadWebView()
                }
            })
        }

        // jsLogout_without_message()
        @JavascriptInterface
        fun jsLogoutWithoutMessage() {
            AppLogger.log(TAG, "jsLogout_without_message()")
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(object : Runnable {
                public override fun run() {
                    logoutAndClearSession(this@MainActivity)
                }
            }, 100)
        }

        // jsLogout()
        @JavascriptInterface
        @Suppress("UNUSED_ANONYMOUS_PARAMETER")
        fun jsLogout() {
            AppLogger.log(TAG, "jsLogout()")
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(object : Runnable {
                public override fun run() {
                    val confirmDialog = OkCancelDialog(this@MainActivity)
                    val buttonListener1: View.OnClickListener =
                        SimpleDialogDismissClickListener(confirmDialog)
                    val buttonListener2: View.OnClickListener =
                        DismissAndRunClickListener(this@MainActivity, confirmDialog)
                    confirmDialog.setOnKeyListener(DismissOnKeyListener(confirmDialog))
                    val title = confirmDialog.context.getString(R.string.app_name)
                    confirmDialog.title = title
                    val text = confirmDialog.context.getString(R.string.account_msg_logout_confirm)
                    confirmDialog.message = text
                    val text1 = confirmDialog.context.getString(R.string.cancel)
                    confirmDialog.button1Text = text1
                    val text2 = confirmDialog.context.getString(R.string.ok)
                    confirmDialog.button2Text = text2
                    confirmDialog.button1Listener = buttonListener1
                    confirmDialog.button2Listener = buttonListener2
                    confirmDialog.show()
                }
            }, 100)
        }

        // jsOpenSettings()
        @JavascriptInterface
        fun jsOpenSettings() {
            AppLogger.log(TAG, "jsOpenSettings()")
            startActivity(Intent(this@MainActivity, SettingActivity::class.java))
        }

        // jsGetDeviceCode()
        @JavascriptInterface
        fun jsGetDeviceCode(): String? {
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            val h = Handler(Looper.getMainLooper())
            h.postDelayed(MainCallbackTask(this@MainActivity), 100)
            AppLogger.log(TAG, "******************************************** endpointUpdate() => refresh endpoint")
            return deviceId
        }

        // jsGetAppVersion()
        @JavascriptInterface
        fun jsGetAppVersion(): String? {
            AppLogger.log(TAG, "jsGetAppVersion()")
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(MainCallbackTask(this@MainActivity), 100)
            AppLogger.log(TAG, "******************************************** endpointUpdate() => refresh endpoint")
            return "v" + getAppVersion()
        }

        // 앱 버전과 플레이 스토어 버전 비교: 업데이트가 필요하면 "|1", 아니면 "|0"
        @JavascriptInterface
        fun jsGetAppVersion2(): String {
            AppLogger.log(TAG, "jsGetAppVersion2()")
            var isMandatory = false
            val nativeAppVersion = getAppVersion()
            val playStoreAppVersion = MyApplication.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE)
                .getString("key_PlaystoreAppVersion", "1.0.0")
            LogUtil.log("play store : app version : ", playStoreAppVersion, TAG)
            if (nativeAppVersion != null && playStoreAppVersion != null && !nativeAppVersion.isEmpty() && !playStoreAppVersion.isEmpty()) {
                // Only the first space-separated token is compared, so a versionName of "1.2.3
                // beta" is compared as "1.2.3".
                val nativeVersionNumbers: Array<String> = nativeAppVersion.split(" ".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()

                val appVersionOnly = nativeVersionNumbers[0]
                val nativeSeparatedVersionNumbers: Array<String> =
                    appVersionOnly.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()

                val playStoreSeparatedVersionNumbers: Array<String> =
                    playStoreAppVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()

                if (nativeSeparatedVersionNumbers.isNotEmpty() && playStoreSeparatedVersionNumbers.isNotEmpty()) {
                    var i = 0
                    // Traces: local 1.2.3 vs store 1.3.0 gives "|1" because 3 > 2 at index 1.
                    // Local 1.3 vs store 1.3.0 gives "|1" because the local version runs out
                    // first. Local 1.2.3 vs store 1.2 gives "|0" because the store runs out first.
                    while (true) {
                        if (i < nativeSeparatedVersionNumbers.size) {
                            val versionNumberNative =
                                nativeSeparatedVersionNumbers[i].toInt()
                            if (playStoreSeparatedVersionNumbers.size > i) {
                                val versionNumberPlayStore =
                                    playStoreSeparatedVersionNumbers[i].toInt()
                                if (versionNumberPlayStore <= versionNumberNative) {
                                    if (versionNumberPlayStore < versionNumberNative) {
                                        break
                                    }
                                    i++
                                    continue
                                }
                            } else {
                                break
                            }
                        } else if (nativeSeparatedVersionNumbers.size >= playStoreSeparatedVersionNumbers.size) {
                            break
                        }
                        isMandatory = true
                        break
                    }
                }
            }
            val returnValue: String
            if (isMandatory) {
                returnValue = "v" + nativeAppVersion + "|1"
            } else {
                AppLogger.log(TAG, "getAppVersion2  333")
                returnValue = "v" + nativeAppVersion + "|0"
            }
            LogUtil.log("jsGetAppVersion2() : ", returnValue, TAG)
            return returnValue
        }

        // jsGetPushToken()
        @JavascriptInterface
        fun jsGetPushToken(): String? {
            // Returns the FCM token held by MyApplication.
            return MyApplication.getFcmToken()
        }

        // jsOpenMobileKey()
        @JavascriptInterface
        fun jsOpenMobileKey() {
            AppLogger.log(TAG, "jsOpenMobileKey()")
            openMobileKeyActivity()
        }

        // jsOpenMobileKey()
        @JavascriptInterface
        fun jsOpenMobileKey(deviceCode: String?) {
            LogUtil.log("jsOpenMobileKey() ", deviceCode, TAG)
            val androidId =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            // 현재 기기와 apiKey기기가 일치하지 않는 경우 메시지
            if (androidId == deviceCode) {
                openMobileKeyActivity()
            } else {
                val h = Handler(Looper.getMainLooper())
                h.postDelayed(object : Runnable {
                    public override fun run() {
                        showErrorDialog(
                            "마지막으로 로그인한 기기가 아니므로 모바일 사원증 사용을 제한합니다.\n"
                                    + "관리자(또는 고객센터)로 문의해 주시기 바랍니다.\n"
                                    + "code : 3"
                        )
                    }
                }, 100)
            }
        }

        // jsIssueMobileID()
        @JavascriptInterface
        fun jsIssueMobileID(a: String?) {
            AppLogger.log(TAG, "jsIssueMobileID()$a")
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(object : Runnable {
                public override fun run() {
                    setupEndpoint2(a)
                }
            }, 100)
        }

        /**
         * The second parameter is the one compared with ANDROID_ID, while the first is passed to
         * setupEndpoint2 as the endpoint. A mismatch shows "code : 4".
         */
        @JavascriptInterface
        fun jsIssueMobileID(deviceCode: String?, apiKey: String?) {
            LogUtil.log("jsIssueMobileID()", deviceCode, TAG)

            // 단말의 device code 와 api로부터 갖고온 device code 를 대조한다.
            val androidId =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            // 현재 기기와 apiKey기기가 일치하지 않는 경우 메시지
            if (androidId == apiKey) {
                val h = Handler(Looper.getMainLooper())
                h.postDelayed(object : Runnable {
                    public override fun run() {
                        mobileKeyIssuing = true
                        setupEndpoint2(deviceCode)
                    }
                }, 100)
            } else {
                val h = Handler(Looper.getMainLooper())
                h.postDelayed(object : Runnable {
                    public override fun run() {
                        showErrorDialog(
                            "마지막으로 로그인한 기기가 아니므로 모바일 사원증 발급을 제한합니다.\n"
                                    + "관리자(또는 고객센터)로 문의해 주시기 바랍니다.\n"
                                    + "code : 4"
                        )
                    }
                }, 100)
            }
        }

        // jsDeleteMobileID()
        @JavascriptInterface
        fun jsDeleteMobileID() {
            // Unregisters the endpoint through the application object, 100 ms later on the main
            // thread.
            AppLogger.log(TAG, "jsDeleteMobileID()")
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(object : Runnable {
                public override fun run() {
                    app!!.unregisterEndpoint()
                }
            }, 100)
        }

        // jsGetMobileKey()
        @JavascriptInterface
        fun jsGetMobileKey(): String {
            // "F" only when mobileKeyInfo equals the literal string "NULL"; any other value,
            // including an empty string, answers "T".
            AppLogger.log(TAG, "사원증 유무 함수 호출 ")
            if (app!!.mobileKeyInfo == "NULL") {
                AppLogger.log(TAG, "모바일 사원증 없음")
                return "F"
            }
            AppLogger.log(TAG, "모바일 사원증 있음")
            return "T"
        }


        // jsGetNFCEnable() (Optional)OS의 NFC 상태 전달
        @JavascriptInterface
        fun jsGetNFCEnable(): String {
            // getDefaultAdapter returns null on devices without NFC, which is answered the same as
            // NFC being turned off.
            val nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
            // NFC 동작 여부 확인
            return if (nfcAdapter == null || !nfcAdapter.isEnabled) {
                AppLogger.log(TAG, "NFC : F")
                "F"
            } else {
                AppLogger.log(TAG, "NFC : T")
                "T"
            }
        }

        // jsGetBluetoothEnable() (Optional)OS의 Bluetooth 상태 전달
        @JavascriptInterface
        fun jsGetBluetoothEnable(): String {
            // A null adapter means no Bluetooth hardware. Both that case and Bluetooth being off
            // answer "F".
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // 블루투스 동작 여부 확인
            return if (bluetoothAdapter == null) {
                AppLogger.log(TAG, "bluetooth 지원 안함")
                AppLogger.log(TAG, "bluetooth on : F")
                "F"
            } else if (bluetoothAdapter.isEnabled()) {
                // 블루투스 지원하며 활성 상태인 경우
                AppLogger.log(TAG, "bluetooth on : T")
                "T"
            } else {
                AppLogger.log(TAG, "bluetooth off")
                // 블루투스 지원하지만 비활성 상태인 경우
                AppLogger.log(TAG, "bluetooth on : F")
                "F"
            }
        }

        // jsGetMobileKeyNumber()
        @JavascriptInterface
        fun getMobileKeyNumber(): String? {
            AppLogger.log(TAG, "getMobileKeyNumber()")
            return getCardNumber()
        }

        // jsGetGpsInfo()
        @JavascriptInterface
        fun jsGetGpsInfo(): String? {
            AppLogger.log(TAG, "jsGetGpsInfo()")
            var b = false
            b = app!!.checkPermissionState()
            var gpsText = "0.0:0.0"
            if (!b) {
                return "0.0:0.0"
            }

            // gps 요청
            val mGPSLocationInitialize = this@MainActivity
            locationRequest = LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval((1000).toLong())
                .setFastestInterval(500)
            val builder =
                LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(
                mGPSLocationInitialize
            )

            val locationManager =
                mGPSLocationInitialize.getSystemService(LOCATION_SERVICE) as LocationManager
            // With both GPS and network providers off, it only logs and the default text is
            // returned.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                AppLogger.log(
                    TAG,
                    "startLocationUpdates : call showDialogForLocationServiceSetting"
                )
            } else {
                val permissionState1 = ContextCompat.checkSelfPermission(
                    mGPSLocationInitialize,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                val permissionState2 = ContextCompat.checkSelfPermission(
                    mGPSLocationInitialize,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )

                // The request is made only when neither location permission is held. Holding
                // either one goes on to location updates, and the result of the request arrives
                // later in onRequestPermissionsResult.
                if ((ContextCompat.checkSelfPermission(
                        mGPSLocationInitialize,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(
                        mGPSLocationInitialize,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    AppLogger.log(
                        TAG,
                        "startLocationUpdates : 퍼미션 안가지고 있음"
                    )
                    val listPermission = ArrayList<String>()
                    for (pm in this@MainActivity.locationPermissions) {
                        if (ContextCompat.checkSelfPermission(
                                mGPSLocationInitialize,
                                pm
                            ) != PackageManager.PERMISSION_GRANTED
                        ) listPermission.add(pm)
                    }
                    if (!listPermission.isEmpty()) {
                        ActivityCompat.requestPermissions(
                            mGPSLocationInitialize,
                            listPermission.toTypedArray(),
                            REQUEST_LOCATION
                        )
                    }
                } else {
                    // Start location updates
                    fusedLocationClient!!.requestLocationUpdates(
                        locationRequest!!,
                        locationCallback, Looper.getMainLooper()
                    )

                    // get lastlocation
                    val locationTask =
                        fusedLocationClient!!.lastLocation
                    try {
                        // Blocks this bridge call, not the UI thread, for one second so the
                        // lastLocation task can finish; a task still pending after that leaves the
                        // default text.
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    if (locationTask != null &&
                        locationTask.isSuccessful &&
                        locationTask.result != null
                    ) {
                        val loc = locationTask.result
                        AppLogger.log(
                            TAG, "startLocationUpdates 111: " + "위도:"
                                    + loc.latitude.toString() + " 경도:" + (
                                    loc.longitude
                                        .toString() + " 정확도 : " + loc.accuracy.toString() + " Provider : " + loc.provider
                                    )
                        )
                        val longitude = loc.longitude
                        val latitude = loc.latitude
                        AppLogger.log(
                            TAG,
                            "startLocationUpdates 222: $latitude:$longitude"
                        )
                        gpsText = "$latitude:$longitude"
                    }
                }
            }
            LogUtil.log("******** : ", gpsText, TAG)

            // Location updates are stopped before returning, so each call only listens for about
            // one second.
            if (fusedLocationClient != null) {
                fusedLocationClient!!.removeLocationUpdates(locationCallback)
            }
            return gpsText
        }

        // jsOpenAppSetting()
        @JavascriptInterface
        fun jsOpenAppSetting() {
            // Opens this app's system details page 300 ms later; NEW_TASK puts the settings screen
            // in its own task.
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(object : Runnable {
                public override fun run() {
                    // 앱 설정으로 이동
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }, 300)
        }

        // jsOpenWebPage(String url)
        @JavascriptInterface
        fun jsOpenWebPage(url: String) {
            AppLogger.log(TAG, "jsOpenWebPage()")
            // Hands the URL to whatever app handles ACTION_VIEW, 100 ms later on the main thread.
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(object : Runnable {
                public override fun run() {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
            }, 100)
        }

        @JavascriptInterface
        fun jsOpenPaymentWebPage(url: String?) {
            AppLogger.log(TAG, "jsOpenPaymentWebPage() ")
            val intent = Intent(this@MainActivity, WebActivity::class.java)
            // The page passes only a suffix, which is appended to a fixed https prefix.
            // WebActivity's result comes back through onActivityResult under
            // webActivityRequestCode.
            intent.putExtra("url", "https://pay.example$url")
            startActivityForResult(intent, webActivityRequestCode)
        }
    }

    /**
     * The request codes below route results in onRequestPermissionsResult.
     */
    companion object {
        private const val TAG = "MainActivity"
        private const val REQUEST_LOCATION = 101
        private const val REQUEST_QRCODESCAN = 102
        private const val REQUEST_ALL = 106

        const val DEFAULT_CODE = 0

        /**
         * The server logout is only enqueued; local state is cleared at once without waiting for
         * its result. That includes the token and key, the saved-id and auto-login flags, and the
         * stored credentials. Afterwards BLE scanning stops, the activity finishes, all cookies
         * are removed and flushed, and LoginActivity is opened.
         */
        @JvmStatic
        fun logoutAndClearSession(activity: MainActivity) {
            val apiManager = ApiManager.getInstance()
            apiManager.userApi.logout().enqueue(LogoutCallback(apiManager, LogoutResultLogger()))
            // 로그아웃 이후 토큰 삭제
            OpenApi.apiToken = ""
            OpenApi.apiKey = ""
            // Two separate editors on the same pref_login file, each applied on its own.
            val editor = MyApplication.appContext
                .getSharedPreferences("pref_login", Context.MODE_PRIVATE).edit()
            editor.remove("key_id_save_check") // 아이디 저장을 해제 합니다.
            editor.apply()
            val editor2 = MyApplication.appContext
                .getSharedPreferences("pref_login", Context.MODE_PRIVATE).edit()
            editor2.remove("key_auto_login_check")
            editor2.apply()
            SecureStorageManager.getInstance(MyApplication.appContext)
                .remove("userid")
            SecureStorageManager.getInstance(MyApplication.appContext)
                .remove("password")
            SecureStorageManager.getInstance(MyApplication.appContext)
                .remove("logintype")

            activity.app!!.stopBleScanning()
            activity.finish()
            activity.applicationContext
            Log.e(TAG, "Using clearCookies code for API >=" + 22)
            // Passing null means the cookie removal is not awaited; flush then writes the cookie
            // store to disk.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
