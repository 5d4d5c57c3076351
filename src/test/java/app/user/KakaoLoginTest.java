/*
 * Drives the account login through a loopback HTTP server that answers the OAuth token, user
 * profile and logout requests, with the SDK's static hosts pointed at it once for the whole class.
 * Each login opens a sign-in page intent. answerPage reads that page's authorize URL, stores its
 * code_challenge in a shared static field, and answers through the page's ResultReceiver with a
 * redirect carrying a code. The token handler then accepts only code C1 with a verifier that
 * hashes to the stored challenge, so answerPage must follow each login call. One test walks the
 * app from launch through a saved auto-login to logout; the other checks the errors for a refused
 * code and for a closed page.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;

import app.login.StringFormatter;
import com.fenletia.officealive.AppStart;
import com.fenletia.officealive.LoginActivity;
import com.fenletia.officealive.LoginTest;
import com.fenletia.officealive.MainActivity;
import com.fenletia.officealive.R;
import com.fenletia.officealive.openApi.OpenApi;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.AppContextInfo;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.common.model.AuthErrorCause;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.common.model.ServerHosts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class KakaoLoginTest {
    // One server for the class: the clients keep the hosts they were first built with.
    private static HttpServer server;
    /**
     * Written on the test thread by answerPage and read on the server's handler thread, hence
     * volatile. Each new sign-in page replaces it, so a token exchange is checked only against the
     * latest page.
     */
    private static volatile String challenge;
    /**
     * Each logout request is stored as "METHOD true/false", where the boolean says whether the
     * bearer token matched. It is a copy-on-write list because handler threads append while the
     * test reads. It is never cleared, so the exact-list assertion counts every logout made during
     * the class.
     */
    private static final List<String> logouts = new CopyOnWriteArrayList<>();

    /** Loopback stand-in for the Kakao auth and API hosts: a token for the page's code, the user for that token. */
    @BeforeClass
    public static void startHosts() throws IOException {
        // Port 0 lets the system choose a free port; the real port is read back after start to
        // build the hosts string.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/token", ex -> {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The exchange succeeds only when all four fields match: the grant type, code C1, the
            // configured app key, and a verifier whose S256 hash equals the page's challenge. Any
            // other code, such as WRONG, gets 400 with invalid_grant, which the error test reads
            // back from the AuthError.
            boolean ok = "authorization_code".equals(form.get("grant_type")) && "C1".equals(form.get("code"))
                    && "appkey".equals(form.get("client_id")) && s256(form.get("code_verifier")).equals(challenge);
            answer(ex, ok ? 200 : 400, ok ? "{\"access_token\":\"AT1\",\"refresh_token\":\"RT1\"}" : "{\"error\":\"invalid_grant\"}");
        });
        // Answers 200 only to the bearer token AT1 issued above, and 401 otherwise; id 42 is the
        // key under which the auto-login test seeds the portal user.
        server.createContext("/v2/user/me", ex -> answer(ex, bearer(ex) ? 200 : 401,
                "{\"id\":42,\"kakao_account\":{\"profile\":{\"nickname\":\"Kim\",\"profile_image_url\":\"http://127.0.0.1/k.png\"}}}"));
        server.createContext("/v1/user/logout", ex -> {
            // Recorded before the response is sent, so the entry is in the list by the time the
            // client sees the answer.
            logouts.add(ex.getRequestMethod() + " " + bearer(ex));
            answer(ex, bearer(ex) ? 200 : 401, "{\"id\":42}");
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        // These are static SDK settings, so they are set before any client is built; answerPage
        // and the token handler check the same app key.
        KakaoSdk.applicationContextInfo = new AppContextInfo("appkey", "keyhash");
        KakaoSdk.hosts = new ServerHosts("http", host, host);
    }

    @AfterClass
    public static void stopHosts() {
        server.stop(0);
    }

    /** Logs in through the sign-in page, which answers resultCode with a redirect carrying code. */
    private static void login(Activity activity, int resultCode, String code, Function2<OAuthToken, Throwable, Object> callback) {
        // Only opens the sign-in page; the callback fires after answerPage has delivered the
        // redirect and the token request has been answered.
        ApiManager.loginWithKakaoAccount(activity, callback);
        answerPage(activity, resultCode, code);
    }

    /** The sign-in page that activity opened answers resultCode with a redirect carrying code. */
    private static void answerPage(Activity activity, int resultCode, String code) {
        Intent page = shadowOf(activity).getNextStartedActivity();
        Uri url = page.getData();
        // Checks the authorize URL before answering and keeps its code_challenge, so the token
        // handler can verify the verifier that is sent later.
        assertEquals("/oauth/authorize", url.getPath());
        assertEquals("appkey", url.getQueryParameter("client_id"));
        challenge = url.getQueryParameter("code_challenge");
        Bundle redirect = new Bundle();
        // The redirect is the page's own redirect_uri with ?code= appended, for example ending in
        // ?code=C1 in the accepted case.
        redirect.putParcelable(StringFormatter.KEY_URL, Uri.parse(url.getQueryParameter("redirect_uri") + "?code=" + code));
        ((ResultReceiver) page.getParcelableExtra(StringFormatter.KEY_RESULT_RECEIVER)).send(resultCode, redirect);
        // Runs the main-looper work that the receiver posted, which starts the token request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start from the launcher: nobody is signed in, so the main screen opens the login. */
    private static LoginActivity startApp() {
        AppStart.launch();
        // Takes the activity that the launcher screen started and casts it to the login screen;
        // the cast throws if another screen was started.
        LoginActivity login = (LoginActivity) AppStart.start(AppStart.nextStarted()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash, then the saved login
        return login;
    }

    /** The screen the app opens next, once its requests are answered. */
    private static String nextScreen() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        // The login's requests finish on other threads, so this polls until an activity start is
        // queued. Peeking leaves the start in place for nextStarted to take.
        LoginTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return AppStart.nextStarted().getComponent().getClassName();
    }

    @Test
    public void kakaoAutoLoginReachesTheMainScreenOnTheNextStartUntilTheLogout() throws Exception {
        PortalServer portal = new PortalServer();
        // The portal user is keyed by the account id 42 that the profile handler returns.
        portal.users.put("42", new PortalServer.User("", "김", "총무팀"));
        Application app = ApplicationProvider.getApplicationContext();
        // Points the app at the portal server and marks it as not the first run. commit writes the
        // preferences before the start reads them.
        app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit()
                .putString("key_was_url", portal.baseUrl()).putBoolean("key_isFirstRun", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // as on the first run
        AppStart.installAsFromStore();
        // Clears the static api token so nobody counts as signed in when the app starts.
        OpenApi.apiToken = "";
        LoginActivity login = startApp();
        // Auto login is ticked before the login button is pressed, so the saved login exists for
        // the second start below.
        login.findViewById(R.id.checkBox_auto_login).performClick();
        login.findViewById(R.id.bt_kakao_login).performClick();
        // Result code 0 with code C1 is the accepted path.
        answerPage(login, 0, "C1");
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("Kim", OpenApi.nickname);

        // The next start is a new process: nothing in the token store's memory, nobody signed in.
        ApiManager manager = ApiManager.getInstance();
        // Only the in-memory map is emptied, so the second start must read the token back from the
        // store behind it to reach the main screen.
        manager.cache.map.clear();
        OpenApi.apiToken = "";
        startApp();
        assertEquals(MainActivity.class.getName(), nextScreen());
        // After the saved-token start, the api token holds the account id.
        assertEquals("42", OpenApi.apiToken);

        // The logout from the main screen's page sends the token to the server and removes it.
        MainActivity main = (MainActivity) AppStart.launch().get();
        ((MainActivity.JsBridge) shadowOf(main.webView).getJavascriptInterface("android")).jsLogoutWithoutMessage();
        // The logout finishes off the main thread; this waits until the store no longer returns a
        // token.
        LoginTest.waitFor(() -> manager.cache.loadToken() == null);
        // Exactly one POST reached the server, and it carried the valid bearer token.
        assertEquals(List.of("POST true"), logouts);
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
        startApp();
        // After logout, a new start queues no further activity, so the app stays on the login
        // screen.
        assertNull(AppStart.nextStarted());
        portal.stop();
    }

    @Test
    public void aRefusedCodeOrAClosedPageEndsTheLoginWithAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompletableFuture<Throwable> refused = new CompletableFuture<>();
        login(activity, 0, "WRONG", (token, error) -> refused.complete(error));
        // The refused code yields an AuthError with the server's 400 status and its error string;
        // invalid_grant maps to cause Unknown.
        AuthError authError = (AuthError) refused.get(10, TimeUnit.SECONDS);
        assertEquals(400, authError.getStatusCode());
        assertEquals("invalid_grant", authError.getResponse().getError());
        assertEquals(AuthErrorCause.Unknown, authError.getReason());

        CompletableFuture<Throwable> closed = new CompletableFuture<>();
        // Result code -1 ends as Cancelled even though the code is the accepted C1, so the page's
        // result code decides this case.
        login(activity, -1, "C1", (token, error) -> closed.complete(error));
        assertEquals(ClientErrorCause.Cancelled, ((ClientError) closed.get(10, TimeUnit.SECONDS)).getReason());
    }

    /**
     * Only the exact header "Bearer AT1" counts; a missing header or another token gives false.
     */
    private static boolean bearer(HttpExchange ex) {
        return "Bearer AT1".equals(ex.getRequestHeaders().getFirst("Authorization"));
    }

    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * Parses a form-encoded body. A pair without '=' maps to an empty value, and a repeated key
     * keeps its last value. An empty body splits into one empty pair and yields a single entry.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /**
     * Computes S256 for PKCE: the SHA-256 of the UTF-8 verifier, then base64url with no padding or
     * line breaks. A null verifier is hashed as the text "null" through String.valueOf rather than
     * throwing.
     */
    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            // MessageDigest.getInstance throws a checked exception, which is wrapped here so the
            // helper can be called from the handler lambda.
            throw new IllegalStateException(e);
        }
    }
}
