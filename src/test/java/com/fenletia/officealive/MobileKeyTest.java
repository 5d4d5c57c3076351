/*
 * Drives the mobile-key card screen and the settings key list under Robolectric. setUp starts a
 * local portal server with one registered user and points the app's static API fields at it. The
 * first three tests open the card screen through AppStart and wait until its request flag drops.
 * They then check the views and the request paths the portal recorded. The last test replaces the
 * SDK key and key list with dynamic-proxy fakes instead of using the portal. tearDown stops the
 * portal after every test.
 */
package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeyIdentifier;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.openApi.OpenApi;
import com.selbevia.origo.api.OrigoLorvoTor;
import com.selbevia.origo.api.OrigoMobileKey;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MobileKeyTest {
    /**
     * A fresh server for each test. Its users map answers the screens, and its requests list
     * records each call in the order received, which the tests read at index 0.
     */
    private PortalServer portal;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        portal = new PortalServer();
        // The user key is also the API token set below, so the card test expects this entry's name
        // and department on screen.
        portal.users.put("kim", new PortalServer.User("pw1", "김철수", "총무팀"));
        app = ApplicationProvider.getApplicationContext();
        // These static fields must be set before any screen opens, because the screens build their
        // portal requests from them.
        OpenApi.baseUrl = portal.baseUrl(); // as login sets it
        OpenApi.apiToken = "kim";
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Passes the card number and label as the extras the screen reads, then starts it through
     * AppStart. Null and empty values are passed unchanged, which the tests below rely on.
     */
    private MobileKeyActivity open(String cardnum, String label) {
        Intent intent = new Intent(app, MobileKeyActivity.class).putExtra("cardnum", cardnum).putExtra("label", label);
        return (MobileKeyActivity) AppStart.start(intent).get();
    }

    /**
     * Reads a view's current text. It throws ClassCastException if the id names a view that is not
     * a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardShowsTheUsersNameAndDepartmentFromThePortal() throws Exception {
        MobileKeyActivity screen = open("12345", "본사");
        // Blocks until the screen's requested flag is false, so that its portal call has come back
        // before the views are read.
        LoginTest.waitFor(() -> !screen.requested);
        assertEquals("김철수", text(screen, R.id.tvName));
        assertEquals("총무팀", text(screen, R.id.tvDeptNm));
        assertEquals("12345", text(screen, R.id.tvMobileKeyCardNumer));
        // Index 0 shows that the user-info lookup is the first call the screen makes.
        assertTrue(portal.requests.get(0).startsWith("/openapi/getUserInfo.open"));
        // Bluetooth is off and no scan permission is held: both are named.
        assertTrue(text(screen, R.id.tvPermissionErrorMsg).contains("블루투스가 꺼져 있습니다"));
        assertTrue(text(screen, R.id.tvPermissionErrorMsg).contains("위치 권한이 필요합니다"));
    }

    @Test
    public void aKeyWithoutCardNumberStillShowsItsCard() throws Exception {
        MobileKeyActivity screen = open(null, "본사"); // MainActivity passes the key's null card number
        LoginTest.waitFor(() -> !screen.requested);
        // A null card number is not handled like an empty one: the card layout stays visible here,
        // unlike the empty case in the next test.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlMobileKey).getVisibility());
    }

    @Test
    public void withoutAKeyTheScreenSaysSoAndCountsTheCardsAndRefreshWaitsForTheSdk() throws Exception {
        // An empty card number and label form the no-key case. The screen shows tvNoKey, hides the
        // card and asks the portal for a card count instead of user info.
        MobileKeyActivity screen = open("", "");
        LoginTest.waitFor(() -> !screen.requested);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoKey).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlMobileKey).getVisibility());
        // The recorded line is the path followed by the JSON body, so any change to the body's
        // field names or layout fails this check.
        assertEquals("/openapi/cardCnt.open {\"userId\":\"kim\"}", portal.requests.get(0));

        screen.findViewById(R.id.refresh_button).performClick();
        // Advances the main looper by three seconds so the refresh's delayed work runs. The
        // progress layout must be hidden again afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, screen.progressLayout.getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, java.util.function.Function<String, Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answer.apply(m.getName()));
    }

    @Test
    public void theSettingsKeyListShowsTheSdksKeysAndARowOpensItsDetails() {
        // Only these three getters are answered. Every other MobileKey method returns null.
        MobileKey key = fake(MobileKey.class, name -> {
            switch (name) {
                case "getIdentifier": return new MobileKeyIdentifier("id-1");
                case "getLabel": return "본사 출입";
                case "getCardNumber": return "777";
                default: return null;
            }
        });
        OrigoMobileKey origoKey = new OrigoMobileKey(key);
        // The application's field is replaced before the settings screen starts, so the screen
        // lists this single key. Any other call on the fake returns null.
        app.lorvoTor = fake(OrigoLorvoTor.class, name -> "listLorvoTor".equals(name) ? Collections.singletonList(origoKey) : null);

        SettingActivity settings = (SettingActivity) AppStart.start(new Intent(app, SettingActivity.class)).get();
        // The description reads card number, external id and label from the fake key. The external
        // id prints as null because the fake's default answer is null.
        assertTrue(text(settings, R.id.tv_hid_desc).startsWith("card number : 777\nexternal id : null\nlabel : 본사 출입"));
        RecyclerView list = settings.findViewById(R.id.keyList);
        // Robolectric does not lay out views by itself. The list is measured and laid out at
        // 480x800 so that its first row view exists; without this, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("777", ((TextView) row.findViewById(R.id.keyItemNumber)).getText().toString());
        assertTrue(settings.findViewById(R.id.actionButton).isEnabled());

        row.performClick();
        // Runs the work posted by the click so the details dialog exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // After the row click, the activity description must include the fake key's identifier
        // id-1.
        assertTrue(AppStart.describe(settings).contains("id-1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
