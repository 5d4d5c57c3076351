package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;

import app.login.StringFormatter;
import app.ui.LogoutResultLogger;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.AppContextInfo;
import com.kakao.sdk.common.model.ServerHosts;
import com.kakao.sdk.user.model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KakaoLoginTest {
    private HttpServer server;
    private volatile String challenge;
    private final List<String> logouts = new CopyOnWriteArrayList<>();

    /** Loopback stand-in for the Kakao auth and API hosts: a token for the page's code, the user for that token. */
    private void startHosts() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/token", ex -> {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean ok = "authorization_code".equals(form.get("grant_type")) && "C1".equals(form.get("code"))
                    && "appkey".equals(form.get("client_id")) && s256(form.get("code_verifier")).equals(challenge);
            answer(ex, ok ? 200 : 400, ok ? "{\"access_token\":\"AT1\",\"refresh_token\":\"RT1\"}" : "{\"error\":\"invalid_grant\"}");
        });
        server.createContext("/v2/user/me", ex -> answer(ex, bearer(ex) ? 200 : 401,
                "{\"id\":42,\"kakao_account\":{\"profile\":{\"nickname\":\"Kim\",\"profile_image_url\":\"http://127.0.0.1/k.png\"}}}"));
        server.createContext("/v1/user/logout", ex -> {
            logouts.add(ex.getRequestMethod() + " " + bearer(ex));
            answer(ex, bearer(ex) ? 200 : 401, "{\"id\":42}");
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        KakaoSdk.a = new AppContextInfo("appkey", "keyhash");
        KakaoSdk.a_6 = new ServerHosts("http", host, host);
    }

    @After
    public void stopHosts() {
        if (server != null) server.stop(0);
    }

    @Test
    public void accountLoginReachesTheUserAndLogoutDropsTheToken() throws Exception {
        startHosts();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompletableFuture<User> user = new CompletableFuture<>();
        // As LoginActivity: the login callback asks for the user, whose callback gets it.
        ApiManager.loginWithKakaoAccount(activity, (token, error) -> {
            ApiManager.getInstance().userApi.getUser(true, null).enqueue(new UserCallback((u, e) -> {
                if (u != null) user.complete(u); else user.completeExceptionally(e);
                return Unit.INSTANCE;
            }));
            return null;
        });

        // The sign-in page: opened with the authorize URL, it answers with the redirect and a code.
        Intent page = shadowOf(activity).getNextStartedActivity();
        Uri url = page.getData();
        assertEquals("/oauth/authorize", url.getPath());
        assertEquals("appkey", url.getQueryParameter("client_id"));
        challenge = url.getQueryParameter("code_challenge");
        Bundle redirect = new Bundle();
        redirect.putParcelable(StringFormatter.KEY_URL, Uri.parse(url.getQueryParameter("redirect_uri") + "?code=C1"));
        ((ResultReceiver) page.getParcelableExtra(StringFormatter.KEY_RESULT_RECEIVER)).send(0, redirect);
        shadowOf(Looper.getMainLooper()).idle();

        User u = user.get(10, TimeUnit.SECONDS);
        assertEquals(42L, u.a());
        assertEquals("Kim", u.b().a().a());
        assertEquals("http://127.0.0.1/k.png", u.b().a().b());

        // As MainActivity's logout: the token goes to the server, then the token cache is emptied.
        ApiManager manager = ApiManager.getInstance();
        manager.userApi.logout().enqueue(new LogoutCallback(manager, new LogoutResultLogger()));
        for (int i = 0; i < 500 && !manager.cache.map.isEmpty(); i++) Thread.sleep(10);
        assertTrue(manager.cache.map.isEmpty());
        assertEquals(List.of("POST true"), logouts);
    }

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

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
