/*
 * Drives the login screen: it routes clicks to form login, Kakao login, password reset, sign-up
 * and a direct jump to the main screen, and runs integrity checks at start-up. onCreate checks the
 * signing certificate hash, the installer package, ADB and root state. A failed installer check
 * returns early, and the delayed AutoLoginRunnable is posted only when neither ADB nor root is
 * detected. Logins are handed to background tasks given this activity, with loginTaskRunning
 * consulted to avoid starting a second one. The companion saveCredentials persists id, password
 * and login type according to the two checkbox flags of the activity it is given.
 */
package com.fenletia.officealive

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.cyvirio.ace.ACSDK
import com.kakao.sdk.user.model.User
import com.fenletia.officealive.my.MyApplication
import com.fenletia.officealive.my.MyProgressBar
import com.fenletia.officealive.openApi.OpenApi
import app.login.KakaoLoginLauncher
import app.ui.AceLoginConfig
import app.ui.AutoLoginRunnable
import app.ui.BaseActivity
import app.ui.KillProcessClickListener
import app.ui.LogUtil
import app.ui.LoginCallback
import app.ui.LoginResultTask
import app.ui.LoginTask
import app.ui.UserCheckTask
import app.user.ApiManager
import app.user.UserCallback
import app.logging.RootDetector
import logging.AppLogger
import securestorage.SecureStorageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.net.URLEncoder

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Passed to MainActivity as the "version_flag" extra by openMainActivity.
     */
    var versionFlag: String = "DEV"
    lateinit var progressLayout: View
    @JvmField var loginTaskRunning = false
    lateinit var idSaveCheckBox: CheckBox
    lateinit var autoLoginCheckBox: CheckBox
    lateinit var usernameInput: EditText
    lateinit var passwordInput: EditText
    /**
     * These two flags, not the widgets, are the source of truth: onClick toggles them,
     * loginWithKakao reads autoLoginChecked, and saveCredentials reads both.
     */
    @JvmField var idSaveChecked = false
    @JvmField var autoLoginChecked = false
    /**
     * Created in onCreate, so loginWithKakao and the Kakao button must not run before onCreate.
     */
    lateinit var kakaoLoginListener: LoginCallback
    /**
     * Opens a two-second window in onBackPressed in which a second back press exits the process.
     */
    var backPressedOnce = false

    var myApplication: MyApplication? = null

    init {
        @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == 100) finish()
            }
        }
    }

    /**
     * With includeToken, userId and nickname are read from OpenApi, as set by requestKakaoUser,
     * and URL-encoded; a null value is turned into the text "null" by the string template before
     * encoding.
     */
    fun openSignUpPage(includeToken: Boolean) {
        val intent = Intent(this, WebActivity3::class.java)
        if (includeToken) {
            intent.putExtra(
                "url",
                "https://portal.example/mbl/regist.do" + "?userId=" + URLEncoder.encode("${OpenApi.userId}", "UTF-8") +
                    "&nickname=" + URLEncoder.encode("${OpenApi.nickname}", "UTF-8") + "&mbshipType=K"
            )
        } else {
            intent.putExtra("url", "https://portal.example/mbl/regist.do")
        }
        startActivity(intent)
    }

    /**
     * With autoLoginChecked, no login screen is opened; the current user is fetched directly.
     * Otherwise the KakaoTalk app is preferred when its login activity is available, else account
     * login. The listener onCreate installs on bt_kakao_login runs only this interactive branch,
     * without the autoLoginChecked check.
     */
    fun loginWithKakao() {
        if (autoLoginChecked) { // 자동로그인 체크 시, 카카오에 등록한 사용자 정보 불러오기
            requestKakaoUser()
        } else {
            if (KakaoLoginLauncher.instance.value.isLoginActivityAvailable(this)){
                ApiManager.loginWithKakaoTalkApp(this, kakaoLoginListener)
            } else {
                ApiManager.loginWithKakaoAccount(this, kakaoLoginListener)
            }
        }
    }

    fun requestKakaoUser() {
        val apiManager = ApiManager.getInstance()
        // user and error are checked independently; an error is only logged. A user's id and
        // nickname go into OpenApi for later sign-up links, and AceLoginConfig is sent whether or
        // not a task was started.
        val callback: (User?, Throwable?) -> Unit = { user: User?, error: Throwable? ->
            if (user != null) {
                Log.e("LoginActivity", "id " + user.id)
                Log.e("LoginActivity", "invoke: nickname=" + user.kakaoAccount.profile.nickname)
                Log.e("LoginActivity", "userimage " + user.kakaoAccount.profile.profileImageUrl)

                val kakaoId = user.id.toString()
                OpenApi.userId = kakaoId
                OpenApi.nickname = user.kakaoAccount.profile.nickname
                // Starts at most one UserCheckTask while loginTaskRunning stays true; the flag is
                // set before execution so a second callback cannot slip in.
                if (!loginTaskRunning) {
                    loginTaskRunning = true
                    val userCheckTask  = UserCheckTask(this, kakaoId)
                    userCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
                ACSDK.send(AceLoginConfig(this, user.id.toString()))
            }

            if (error != null) {
                Log.w("LoginActivity", "invoke: " + error.localizedMessage)
            }
        }
        // The request is enqueued asynchronously; the lambda does not rebind this, so this inside
        // it is still the activity.
        apiManager.userApi.getUser(true, null).enqueue(UserCallback(callback))
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        val progressLayout = findViewById<View>(R.id.layoutProgress)
        // Back presses are swallowed while the progress overlay is shown.
        if (progressLayout.visibility == View.VISIBLE) {
            return
        }
        // Second press inside the window: after finish, System.exit(0) ends the process, so the
        // log call after it never runs.
        if (backPressedOnce) {
            setResult(2)
            AppLogger.log("LoginActivity", "closeApp() 111")
            finish()
            System.runFinalization()
            System.exit(0)
            AppLogger.log("LoginActivity", "closeApp() 222")
            return
        } else {
            Toast.makeText(this, getString(R.string.close_toast), Toast.LENGTH_SHORT).show()
        }
        backPressedOnce = true

        // Sleeps 2000 ms off the main thread, then clears the flag on the main thread; a second
        // press after that shows the toast again.
        object : AsyncTask<Void?, Void?, Int?>() {
            override fun doInBackground(vararg voids: Void?): Int? {
                try {
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return 0
            }

            override fun onPostExecute(integer: Int?) {
                backPressedOnce = false
            }
        }.execute()
    }

    override fun onClick(v: View) {
        // The keyboard is hidden for every click, before the branch is chosen.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)

        when (v.id) {
            R.id.checkBox_id_save -> {
                // The checkbox toggles itself when clicked; writing isChecked back from the flag
                // keeps widget and flag in step.
                idSaveChecked = !idSaveChecked
                idSaveCheckBox.isChecked = idSaveChecked
            }

            R.id.checkBox_auto_login -> {
                autoLoginChecked = !autoLoginChecked
                autoLoginCheckBox.isChecked = autoLoginChecked
            }

            R.id.bt_login -> {
                // Ignores taps while a login task is marked running, so no second LoginTask is
                // started.
                if (loginTaskRunning) {
                    AppLogger.log("LoginActivity", "onClick buttonLogin loginTask_flag:$loginTaskRunning")
                    return
                }

                val username = usernameInput.text.toString()
                val password = passwordInput.text.toString()
                doLogin(username, password)
            }

            R.id.bt_kakao_login -> {
                loginWithKakao()
            }

            R.id.btn_reset_pwd -> {
                val intent = Intent(this, WebActivity3::class.java)
                intent.putExtra("url", "https://portal.example/mbl/changePassword.do")
                startActivity(intent)
            }

            R.id.btn_signup -> {
                openSignUpPage(false)
            }

            R.id.btn_goto_canvas -> {
                // The cookie is set before MainActivity opens; finish removes the login screen
                // from the back stack.
                CookieManager.getInstance().setCookie("https://partner.example", "load_only_once=TRUE; ")
                openMainActivity()
                hideProgress()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log("LoginActivity", "onCreate")

        setContentView(R.layout.activity_login)
        // Must be assigned before hideProgress can be called.
        progressLayout = findViewById(R.id.layoutProgress)
        MyProgressBar.setupProgressBar(this, progressLayout)
        this.myApplication = applicationContext as MyApplication

        // Add click listeners
        findViewById<View>(R.id.checkBox_id_save).setOnClickListener(this)
        findViewById<View>(R.id.checkBox_auto_login).setOnClickListener(this)
        findViewById<View>(R.id.bt_login).setOnClickListener(this)
        findViewById<View>(R.id.btn_reset_pwd).setOnClickListener(this)
        findViewById<View>(R.id.btn_signup).setOnClickListener(this)
        findViewById<View>(R.id.btn_goto_canvas).setOnClickListener(this)

        usernameInput = findViewById(R.id.username)
        passwordInput = findViewById(R.id.password)
        idSaveCheckBox = findViewById(R.id.checkBox_id_save)
        autoLoginCheckBox = findViewById(R.id.checkBox_auto_login)
        val btn = findViewById<LinearLayout>(R.id.bt_kakao_login)
        kakaoLoginListener = LoginCallback(this)
        btn.setOnClickListener {
            if (KakaoLoginLauncher.instance.value.isLoginActivityAvailable(this)) {
                ApiManager.loginWithKakaoTalkApp(this, kakaoLoginListener)
            } else {
                ApiManager.loginWithKakaoAccount(this, kakaoLoginListener)
            }
        }
        // The base URL comes from the pref_app key key_was_url, defaulting to an empty string when
        // unset.
        OpenApi.setBaseUrl(MyApplication.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getString("key_was_url", ""))
        // The splash stays visible until onPause or a validation error in doLogin hides it.
        setSplashVisibility(View.VISIBLE)

        // Security 체크 (서명)
        val context = applicationContext
        val packageManager = context.packageManager
        val packageName = context.packageName
        var keyHash = ""
        try {
            val packageInfo = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            val signature = packageInfo.signatures[0]
            // SHA1 of the first signing certificate, Base64 encoded with DEFAULT flags, which
            // append a newline, so both resource strings must hold that exact form. A mismatch
            // with both shows a blocking dialog, but onCreate keeps going.
            val md = MessageDigest.getInstance("SHA1")
            md.update(signature.toByteArray())
            keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
            if (keyHash != this.getString(R.string.security_key1) && keyHash != this.getString(R.string.security_key2)) {
                showSecurityDialog(getString(R.string.security1))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // Security 체크(스토어 설치 여부)
        var isStoreAvailable = false
        // A null installer, as for apps not installed through a store, counts as not
        // store-installed; only names starting with the given prefix pass.
        val installer = packageManager.getInstallerPackageName(packageName)
        if (installer != null && installer.startsWith("com.android.vending")) {
            isStoreAvailable = true
        }
        LogUtil.log("installer : ", installer, "LoginActivity")

        // 앱 설치 경로 체크
        if (!isStoreAvailable) {
            showSecurityDialog(getString(R.string.security2))
            return
        }

        // Security 체크(ADB 및 루팅)
        val isAdbAvailable = Settings.Secure.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
        val isRooted = RootDetector.isDeviceRooted()
        // Both conditions can hold at once, in which case two dialogs are shown, one over the
        // other.
        if (isAdbAvailable || isRooted) {
            isAdbAvailable.let {
                if (it) {
                    showSecurityDialog(getString(R.string.security4))
                }
            }

            if (isRooted) {
                showSecurityDialog(getString(R.string.security3))
            }
        }
        // 자동 로그인
        if (!isAdbAvailable && !isRooted) {
            AppLogger.log("LoginActivity", "startSplishTimer")
            Handler().postDelayed(AutoLoginRunnable(this), 2000)
        }
        MyApplication.sendAcsMessage(this, "로그인화면")
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        // Permission screen on first run
        if (MyApplication.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getBoolean("key_isFirstRun", true)) {
            startActivity(Intent(this, PermissionActivity::class.java))
            return
        }
    }

    /**
     * Checks the network before validating input, then again just before starting LoginTask.
     */
    fun doLogin(uid: String?, pwd: String?) {
        AppLogger.log("LoginActivity", "doLogin")
        if (!this.checkNetwork()) return

        // Check if UID or PWD is empty
        if (uid == null || uid.compareTo("", ignoreCase = true) == 0) {
            // UID is empty
            setSplashVisibility(View.GONE)
            showErrorDialog(R.string.invalid_username)
            return
        }

        // compareTo with ignoreCase equal to 0 against "" holds only for the empty string, so a
        // password of only spaces passes here and reaches LoginTask as an empty string after space
        // removal.
        if (pwd == null || pwd.compareTo("", ignoreCase = true) == 0) {
            // PWD is empty
            setSplashVisibility(View.GONE)
            showErrorDialog(R.string.invalid_password)
            return
        }

        // Remove spaces from UID and PWD
        val updatedUid = uid.replace(" ", "")
        val updatedPwd = pwd.replace(" ", "")
        // Sent before the second network check, so it goes out even when LoginTask does not start.
        ACSDK.send(AceLoginConfig(this, updatedUid))

        // Invoke execute method to use background thread
        if (this.checkNetwork()) {
            LoginTask(this, updatedUid, updatedPwd).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
            )
        }
    }

    // open the main activity
    fun openMainActivity() {
        val intent = Intent(
            this,
            MainActivity::class.java
        ).apply {
            putExtra("version_flag", versionFlag)
        }
        startActivity(intent)
    }

    fun showErrorDialog(resMsg: Int) {
        // Shows the message through LoginResultTask with the app name as title.
        LoginResultTask(this, this.getString(R.string.app_name), this.getString(resMsg)).execute()
    }

    fun setSplashVisibility(visibility: Int) {
        findViewById<View>(R.id.layoutSplash).visibility = visibility
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("LoginActivity", "onActivityResult")
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log("LoginActivity", "onDestroy() ")
    }

    override fun onPause() {
        super.onPause()
        AppLogger.log("LoginActivity", "onPause")
        // Hiding the splash here means returning to this screen shows the form, not the splash.
        setSplashVisibility(View.GONE)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }


    companion object {
        const val DEFAULT_RESULT: Int = 0

        /**
         * logintype is written in all three branches. Example: auto-login on, id-save off sets
         * key_auto_login_check, leaves key_id_save_check unchanged and stores id, password and
         * type; id-save alone stores id and type and deletes the password; neither deletes id and
         * password.
         */
        @JvmStatic
        fun saveCredentials(
            activityParam: LoginActivity,
            userId: String,
            userPw: String,
            storageName: String
        ) {
            val storage = SecureStorageManager.getInstance(MyApplication.appContext)
            val prefs = MyApplication.appContext.getSharedPreferences("pref_login", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            if (activityParam.autoLoginChecked) {
                if (activityParam.idSaveChecked) {
                    editor.putBoolean("key_id_save_check", true)
                    editor.apply()
                    editor.putBoolean("key_auto_login_check", true)
                    editor.apply()
                } else {
                    editor.putBoolean("key_auto_login_check", true)
                    editor.apply()
                }
                storage.put("userid", userId.toByteArray())
                storage.put("password", userPw.toByteArray())
                storage.put("logintype", storageName.toByteArray())
            } else if (activityParam.idSaveChecked) {
                editor.putBoolean("key_id_save_check", true)
                editor.remove("key_auto_login_check")
                editor.apply()
                storage.put("userid", userId.toByteArray())
                storage.remove("password")
                storage.put("logintype", storageName.toByteArray())
            } else {
                editor.remove("key_id_save_check")
                editor.apply()
                editor.remove("key_auto_login_check")
                editor.apply()
                storage.remove("userid")
                storage.remove("password")
                storage.put("logintype", storageName.toByteArray())
            }
        }
    }

    /**
     * Not cancelable, so the only way out is the "종료" button, which runs KillProcessClickListener.
     */
    fun showSecurityDialog(msg: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(msg).setCancelable(false)
            .setPositiveButton("종료", KillProcessClickListener())
        builder.create().show()
    }

    fun hideProgress(){
        // Uses the lateinit progressLayout, so it must not run before onCreate.
        progressLayout.visibility = View.GONE
    }
}
