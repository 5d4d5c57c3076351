/*
 * Drives the analytics SDK's public calls against a local policy and event server, with the policy
 * URL written into the app's manifest meta-data before each test. setUp resets the SDK's
 * process-wide singletons and queues so each test starts from a fresh state; tearDown stops the
 * scheduler's executor and the server. configure reads the SDK key from meta-data, starts
 * configuration, and blocks until the result arrives through a queue. Later sends are observed as
 * requests that the server records under /event.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import aceserver.AceServer;

import app.config.AceConfiguration;
import app.policy.AppContextInfo;
import app.policy.BaseParams;
import app.policy.PairSource;
import app.policy.TrackingSession;
import app.policy.UserProfile;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEMaritalStatus;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEParamsType;
import com.cyvirio.ace.common.config.SdkInstance;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.CpHeaderConfig;
import com.cyvirio.android.acetm.common.internal.PolicyScheduler;
import com.cyvirio.android.acetm.common.internal.TaskQueue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jsbridge.JsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The analytics SDK as the app drives it, against the loopback policy/event server stand-in. A plain
 * Application: the app's own would configure the SDK at start on the SDK's worker thread, racing setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACSDKTest {
    private AceServer server;
    private Application app;
    /**
     * The configure callback fills this on an SDK thread, and configure's poll drains it; each
     * configure call adds one entry.
     */
    private final LinkedBlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new AceServer(0);
        app = RuntimeEnvironment.getApplication();
        // Written straight into the package's mutable meta-data, which configure and the SDK read
        // back through the package manager.
        settings().putString("com.cyvirio.ace.POLICY_URL", server.baseUrl() + "/policy");
        // the SDK's static state is per process: start each test from a fresh process's state
        SdkInstance.instance = null;
        TrackingSession.SingletonHolder.INSTANCE.profile = null;
        TrackingSession.SingletonHolder.INSTANCE.preferences = null;
        // A new executor is needed for each test because tearDown shuts down the previous one with
        // shutdownNow. The interval is reset to 21600 seconds because a policy header can change
        // it.
        PolicyScheduler.PolicySchedulerHolder.INSTANCE.executor = new ScheduledThreadPoolExecutor(1);
        PolicyScheduler.policyIntervalSeconds = 21600;
        // The pending task queue and the header settings are static, so values left by an earlier
        // test would otherwise be reused here.
        TaskQueue.InstanceHolder.INSTANCE.queue.clear();
        CpHeaderConfig headers = CpHeaderConfig.InstanceHolder.INSTANCE;
        headers.allow = "";
        headers.domain = "";
        headers.lncId = "";
    }

    @After
    public void tearDown() throws Exception {
        PolicyScheduler.PolicySchedulerHolder.INSTANCE.executor.shutdownNow();
        server.stop();
    }

    /** The app's manifest meta-data. */
    private Bundle settings() {
        // Returns the live meta-data bundle rather than a copy from getApplicationInfo, so a put
        // here is seen by the reads that follow.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** What the Application does at start: the key is the manifest setting com.cyvirio.ace.SDK_KEY. */
    private JSONObject configure() throws Exception {
        AceConfiguration.Builder builder = new AceConfiguration.Builder(app);
        // The key is whatever value the manifest holds; the tests expect it to reach the server as
        // officealive.
        builder.key = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.cyvirio.ace.SDK_KEY");
        ACSDK.configureWithCallback(new AceConfiguration(builder), results::add);
        // Waits up to 20 s for the callback; a null result means the policy never answered.
        JSONObject result = results.poll(20, TimeUnit.SECONDS);
        assertTrue("policy answered", result != null);
        return result;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 600 times, 50 ms apart, about 30 s in all, before the final check fails.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * count starts at 1: awaitEvent(2) waits for at least two /event requests and returns the
     * second.
     */
    private AceServer.Request awaitEvent(int count) throws InterruptedException {
        await(() -> server.requestsTo("/event").size() >= count);
        List<AceServer.Request> events = server.requestsTo("/event");
        return events.get(count - 1);
    }

    @Test
    public void configureFetchesThePolicyWithTheKeyAndEnablesTheSdk() throws Exception {
        JSONObject result = configure();

        assertEquals(200, result.getInt("code"));
        // The first policy request carries the key and the package name as headers. Once the
        // policy is applied, the SDK's event domain is the server's /event URL.
        AceServer.Request policy = server.requestsTo("/policy").get(0);
        assertEquals("officealive", policy.headers.get("CP-Request-Cid"));
        assertEquals(app.getPackageName(), policy.headers.get("CP-Application-Id"));
        assertTrue(ACSDK.isEnableSDK());
        assertEquals(server.baseUrl() + "/event", CpHeaderConfig.InstanceHolder.INSTANCE.domain);
    }

    @Test
    public void policyHeadersSetTheIntervalFloorAndWipeTheFailedLog() throws Exception {
        server.settings.put("Cp-Repeat-Interval", "30");
        server.settings.put("Cp-Force-Delete-FailedLogs", "1");
        // the host has no shared storage volume unless one is added
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(new File(app.getCacheDir(), "shared").getPath());
        configure();

        // A requested 30-second repeat interval becomes 120 seconds.
        assertEquals(120, PolicyScheduler.policyIntervalSeconds);
        File internal = new File(app.getFilesDir(), "aceFailedLog.json");
        File shared = new File(android.os.Environment.getExternalStorageDirectory(), "nhn/ace/temp/backup/aceFailedLog.json");
        // Passes once a failed-log file exists in either internal or shared storage.
        await(() -> internal.exists() || shared.exists());
    }

    @Test
    public void forceStopAndADeniedPolicyDisableTheSdk() throws Exception {
        server.settings.put("Cp-Force-Stop", "1");
        configure();
        assertFalse(ACSDK.isEnableSDK());

        // A second configure needs the singleton cleared and a new executor, just as setUp does
        // for a new test.
        SdkInstance.instance = null;
        server.settings.remove("Cp-Force-Stop");
        server.settings.put("Cp-Allow", "none");
        PolicyScheduler.PolicySchedulerHolder.INSTANCE.executor = new ScheduledThreadPoolExecutor(1);
        configure();
        assertFalse(ACSDK.isEnableSDK());
        ACSDK.send(new AppContextInfo(app));
        // No event is expected, so a fixed 300 ms pause gives a send time to happen before the
        // count is checked.
        Thread.sleep(300);
        assertEquals(0, server.requestsTo("/event").size());
    }

    @Test
    public void sendGetsTheEventServerWithTheSessionQuery() throws Exception {
        configure();
        ACSDK.send(new AppContextInfo(app));
        // A context-info send goes out as a GET with the key as skey and src set to site.
        AceServer.Request page = awaitEvent(1);
        assertEquals("GET", page.method);
        assertEquals("officealive", page.query.get("skey"));
        assertEquals("site", page.query.get("src"));

        ACSDK.send(new BaseParams() {
            public android.content.Context getContext() { return app; }
            public String getEventName() { return "join"; }
            public String getUserId() { return "user-7"; }
            public ACEPublicStaticConfig$ACEParamsType getType() { return ACEPublicStaticConfig$ACEParamsType.Join; }
        });
        // A join send carries its user id as the mid query parameter.
        assertEquals("user-7", awaitEvent(2).query.get("mid"));

        ACSDK.send(new UserProfile() {
            public android.content.Context getContext() { return app; }
            public String getEventName() { return "login"; }
            public String getUserId() { return "user-7"; }
            public ACEPublicStaticConfig$ACEParamsType getType() { return ACEPublicStaticConfig$ACEParamsType.Login; }
            public Integer getUserAge() { return null; }
            public ACEPublicStaticConfig$ACEGender getUserGender() { return null; }
            public ACEPublicStaticConfig$ACEMaritalStatus getUserMaritalStatus() { return null; }
        });
        assertEquals("officealive", awaitEvent(3).query.get("skey"));
    }

    @Test
    public void theFirstVisitIsCountedAsOne() throws Exception {
        configure();
        ACSDK.send(new AppContextInfo(app));
        awaitEvent(1);
        // After the first page event, the SDK details report a visit count of 1.
        assertEquals(1, ACSDK.getSdkDetails().getJSONObject("internal").getJSONObject("").getInt("visitCount"));
    }

    @Test
    public void aPageEventWithoutPairsIsSent() throws Exception {
        configure();
        ACSDK.send(new PairSource() {
            public android.content.Context getContext() { return app; }
            public String getEventName() { return "home"; }
            public java.util.Map<String, String> getPairs() { return null; }
        });
        // Null pairs do not stop the page event; it still goes out with src site.
        assertEquals("site", awaitEvent(1).query.get("src"));
    }

    @Test
    public void anIntentBeforeThePolicyWaitsAndIsSentOnceItCompletes() throws Exception {
        Intent intent = new Intent();
        ACSDK.push(intent, Collections.singletonMap("kw", "spring"));
        ACSDK.onNewIntent(intent);
        // Before configure there is no policy, so the pushed intent is held in the static task
        // queue.
        assertEquals(1, TaskQueue.InstanceHolder.INSTANCE.queue.size());

        configure();
        // Once the policy answers, the held intent goes out as an mclick event and the queue is
        // empty again.
        assertEquals("mclick", awaitEvent(1).query.get("src"));
        assertTrue(TaskQueue.InstanceHolder.INSTANCE.queue.isEmpty());
    }

    @Test
    public void referrerIsSentOnceAndDiagnosticsAnswer() throws Exception {
        configure();
        ACSDK.setInstallReferrer("kw=winter&utm_source=mail");
        assertEquals("mclick", awaitEvent(1).query.get("src"));
        // The same referrer is given a second time, and the request count must stay at one.
        ACSDK.setInstallReferrer("kw=winter&utm_source=mail");
        Thread.sleep(300);
        assertEquals(1, server.requestsTo("/event").size());

        // getSdkVersion returns JSON text, and its version field is checked against a fixed
        // string.
        assertEquals("02.02.03", new JSONObject(ACSDK.getSdkVersion()).getString("version"));
        ACSDK.setAdvertisingIdentifier(app, "ad-42");
        JSONObject details = ACSDK.getSdkDetails();
        assertEquals("success", details.getString("result"));
        // The advertising id set just before appears under internal in the details.
        assertEquals("ad-42", details.getJSONObject("internal").getString("adid"));
        assertEquals("officealive", details.getJSONObject("statuses").getJSONObject("configuration").getString("key"));
    }

    @Test
    public void theWebBridgeGivesThePageTheKeyAndStamps() throws Exception {
        configure();
        ACSDK.send(new AppContextInfo(app));
        awaitEvent(1);
        // The bridge is created after a page event has gone out, and it returns the configured key
        // and a JSON stamp object with vt and st.
        JsBridge bridge = new JsBridge();

        assertEquals("officealive", bridge.getKey());
        JSONObject stamps = new JSONObject(bridge.getTS());
        assertTrue(stamps.has("vt") && stamps.has("st"));
    }

    @Test
    public void sdkLogsAreUploadedOnceTheLogKeyIsGiven() throws Exception {
        // With a log key in the policy, an error log is posted as JSON to the event path with that
        // key as appKey.
        server.settings.put("Cp-LNC-Id", "lnc-1");
        configure();
        AsyncLogger.logMessage(Log.ERROR, "tag", "broken");
        AceServer.Request log = awaitEvent(1);
        assertEquals("POST", log.method);
        JSONObject body = new JSONObject(log.body);
        assertEquals("lnc-1", body.getString("appKey"));
        assertEquals("ERROR", body.getString("logLevel"));
        assertEquals("broken", body.getString("body"));
    }

    @Test
    public void aResumedActivityIsTrackedAsAPage() throws Exception {
        configure();
        Robolectric.buildActivity(Activity.class).setup();
        // Resuming any activity sends a page event with src site and no kw; both calls return the
        // same first request.
        assertEquals("site", awaitEvent(1).query.get("src"));
        assertNull(awaitEvent(1).query.get("kw"));
    }
}
