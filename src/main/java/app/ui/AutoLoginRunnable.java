/*
 * Restores saved login state when the login screen starts, then starts an automatic login if one
 * is due. It hides the splash, reads the user id, password and login type from
 * SecureStorageManager, and reads the two checkbox flags from the "pref_login" preferences.
 * Together these decide what fills the form and whether doLogin or the kakao login path runs.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.fenletia.officealive.LoginActivity;
import com.fenletia.officealive.my.MyApplication;

import securestorage.SecureStorageManager;

public final class AutoLoginRunnable implements Runnable {
    public final LoginActivity activity;
    public AutoLoginRunnable(LoginActivity activity) { this.activity = activity; }

    @Override public void run() {
        // The splash is hidden first, so the form is visible before any login attempt starts.
        activity.setSplashVisibility(View.GONE);
        LoginActivity a = activity;
        String id = "";
        byte[] unId = SecureStorageManager.getInstance(MyApplication.appContext).read("userid");
        // A missing or zero-length stored value leaves the empty string. The bytes are decoded
        // with the platform default charset.
        if (unId != null && unId.length > 0) id = new String(unId);
        String pw = "";
        byte[] unPw = SecureStorageManager.getInstance(MyApplication.appContext).read("password");
        if (unPw != null && unPw.length > 0) pw = new String(unPw);
        String loginType = "";
        byte[] unType = SecureStorageManager.getInstance(MyApplication.appContext).read("logintype");
        if (unType != null && unType.length > 0) loginType = new String(unType);

        SharedPreferences pref = MyApplication.appContext.getSharedPreferences("pref_login", 0);
        boolean idChecked = pref.getBoolean("key_id_save_check", false);
        // The saved-id case fills in only the id and blanks the password. The auto-login block
        // below runs afterwards and fills the password back in when that flag is also set.
        if (idChecked) {
            a.usernameInput.setText(id);
            a.passwordInput.setText("");
            a.idSaveChecked = true;
        } else {
            a.idSaveChecked = false;
        }
        // setChecked is called only for true, so an unchecked flag leaves the checkbox as the
        // layout set it.
        if (a.idSaveChecked) a.idSaveCheckBox.setChecked(a.idSaveChecked);

        boolean autoChecked = pref.getBoolean("key_auto_login_check", false);
        if (autoChecked) {
            a.usernameInput.setText(id);
            a.passwordInput.setText(pw);
            a.autoLoginChecked = true;
        } else {
            a.autoLoginChecked = false;
        }
        if (a.autoLoginChecked) a.autoLoginCheckBox.setChecked(a.autoLoginChecked);
        // Example: with auto login on and type "id", a stored id "kim" and an empty password fail
        // the non-empty test and no login runs. Any type other than "id" or "kakao" also does
        // nothing.
        if (a.autoLoginChecked) {
            if (loginType.equals("id")) {
                if (id.compareToIgnoreCase("") != 0 && pw.compareToIgnoreCase("") != 0) {
                    a.doLogin(id, pw);
                }
            } else if (loginType.equals("kakao")) {
                // For kakao login the form is cleared, because that path does not use the typed id
                // or password.
                a.usernameInput.setText("");
                a.passwordInput.setText("");
                a.loginWithKakao();
            }
        }
    }
}
