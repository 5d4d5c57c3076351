/*
 * Drives the login screen against a local PortalServer. setUp points the app's saved portal URL at
 * that server, clears the static API token and installs the app, then each test fills the form or
 * runs a task directly. It then polls with waitFor until the background work shows up in a dialog,
 * the activity finishing, shared preferences, secure storage, the static token or the portal's
 * recorded requests. Because OpenApi.apiToken is static and shared by every test, setUp resets it
 * before each one.
 */
package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fenletia.officealive.openApi.OpenApi;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;
import securestorage.SecureStorageManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Local server holding the users map, the list of request paths it received and the mobile key
     * status it was sent; stopped in tearDown.
     */
    private PortalServer portal;
    private Context app;

    @Before
    public void setUp() throws Exception {
        portal = new PortalServer();
        // Every id/password test logs in as this user, and the portal's token for a successful
        // login equals the user id, as the token assertions show.
        portal.users.put("kim", new PortalServer.User("pw1", "김철수", "총무팀"));
        app = ApplicationProvider.getApplicationContext();
        // key_was_url sends all portal calls to the local server; commit writes synchronously so
        // the value is in place before the app starts.
        app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit()
                .putString("key_was_url", portal.baseUrl()).putBoolean("key_isFirstRun", false).commit();
        // An empty token is the logged-out state that the failure tests assert is kept.
        OpenApi.apiToken = "";
        AppStart.installAsFromStore();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Each of up to 500 rounds advances the main looper by 10 ms of scheduler time and sleeps 10
     * ms of real time so worker threads can post their results, giving roughly 5 s before the
     * final assertion fails with "timed out".
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Only fills the fields; the caller clicks, so checkboxes can be set first.
     */
    private LoginActivity login(String id, String password) {
        LoginActivity login = (LoginActivity) AppStart.start(new Intent(app, LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.username)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /**
     * Returns null when no dialog exists or it has no textMsg view, which is why callers compare
     * with literal.equals(dialogMessage()) and a missing dialog simply keeps waitFor polling.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.textMsg);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void idAndPasswordLogInSaveTheChoicesAndOpenTheMainScreen() throws Exception {
        LoginActivity login = login("kim", "pw1");
        login.findViewById(R.id.checkBox_id_save).performClick();
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);

        assertEquals("kim", OpenApi.apiToken);
        Intent next = AppStart.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("key_id_save_check", false));
        SecureStorageManager storage = SecureStorageManager.getInstance(app);
        assertEquals("kim", new String(storage.read("userid")));
        // Saving the id stores the user id in secure storage but no password.
        assertNull(storage.read("password"));
        assertTrue(portal.requests.get(0).startsWith("/openapi/login.open"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldTheFormsMessage() throws Exception {
        LoginActivity login = login("kim", "wrong");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> "아이디 또는 비밀번호가 일치하지 않습니다.".equals(dialogMessage()));
        assertEquals("", OpenApi.apiToken);

        // The test clears loginTaskRunning before the second click; the single recorded request
        // afterwards shows the empty id is answered by the form's own message without reaching the
        // portal.
        login.loginTaskRunning = false;
        ((EditText) login.findViewById(R.id.username)).setText("");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> login.getString(R.string.invalid_username).equals(dialogMessage()));
        assertEquals(1, portal.requests.size());
    }

    @Test
    public void aPasswordOfOnlySpacesShowsThePasswordMessage() throws Exception {
        LoginActivity login = login("kim", "  ");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> login.getString(R.string.invalid_password).equals(dialogMessage()));
        // A password of only spaces is refused before any request is sent.
        assertTrue(portal.requests.isEmpty());
    }

    @Test
    public void turningAutoLoginOffAndSavingOnlyTheIdClearsTheAutoLoginChoice() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_auto_login_check", true).commit();
        LoginActivity login = login("", "");
        // Two seconds of looper time let the screen load the saved auto-login choice, which the
        // assertion on autoLoginChecked confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.autoLoginChecked);
        ((EditText) login.findViewById(R.id.username)).setText("kim");
        ((EditText) login.findViewById(R.id.password)).setText("pw1");
        // This click turns the preloaded auto-login off, and the next one turns save-id on.
        login.findViewById(R.id.checkBox_auto_login).performClick();
        login.findViewById(R.id.checkBox_id_save).performClick();
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);

        assertTrue(prefs.getBoolean("key_id_save_check", false));
        // The auto-login key is removed outright rather than stored as false.
        assertFalse(prefs.contains("key_auto_login_check"));
    }

    @Test
    public void autoLoginUsesTheStoredCredentials() throws Exception {
        SecureStorageManager storage = SecureStorageManager.getInstance(app);
        storage.put("userid", "kim".getBytes());
        storage.put("password", "pw1".getBytes());
        storage.put("logintype", "id".getBytes());
        app.getSharedPreferences("pref_login", Context.MODE_PRIVATE).edit()
                .putBoolean("key_auto_login_check", true).commit();

        // Nothing is typed: the stored id, password, login type and auto-login flag alone log in
        // and finish the screen.
        Activity login = AppStart.start(new Intent(app, LoginActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(login::isFinishing);
        assertEquals("kim", OpenApi.apiToken);
    }

    @Test
    public void aKakaoUserKnownToThePortalGoesToTheMainScreenAnUnknownOneToSignUp() throws Exception {
        // User 42 is known to the portal with an empty password, as a Kakao account is checked by
        // id only.
        portal.users.put("42", new PortalServer.User("", "이영희", "인사팀"));
        LoginActivity login = login("", "");
        new app.ui.UserCheckTask(login, "42").executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        SecureStorageManager storage = SecureStorageManager.getInstance(app);
        // The logintype entry appearing in secure storage marks the task as finished on the
        // known-user path.
        waitFor(() -> storage.read("logintype") != null);
        assertEquals("kakao", new String(storage.read("logintype")));
        assertEquals("42", OpenApi.apiToken);
        assertEquals(MainActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());

        // User 77 is unknown to the portal; this path leaves no storage change, so the wait is on
        // the next started activity instead.
        new app.ui.UserCheckTask(login, "77").executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
        Intent next = AppStart.nextStarted();
        assertEquals(WebActivity3.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("/mbl/regist.do?userId="));
    }

    @Test
    public void theMobileKeyStatusReachesThePortal() throws Exception {
        OpenApi.apiToken = "kim";
        MainActivity main = (MainActivity) AppStart.launch().get();
        // The portal records the status and the card number as "SUCCESS 1001" under the invitation
        // id INV-1.
        new app.ui.HidStatusUpdateTask(main, "INV-1", "1001", "SUCCESS").execute(3);
        waitFor(() -> portal.hidStatus.containsKey("INV-1"));
        assertEquals("SUCCESS 1001", portal.hidStatus.get("INV-1"));
    }
}
