/*
 * Each test builds a fresh queue and refresher. Every token the app callback hands out is added to
 * tokensGiven, and that list is how the tests count authorization requests. start() swaps the
 * shared fetcher before any request and stop() puts the saved one back. The request executor comes
 * from InstanceFactory.INSTANCE, so a swap left in place would reach other tests.
 */
package app.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.KeyProvisioningServer;

/** The SDK's event upload (TokenRefresher over its queue PageCache and the shared RequestClient) against the loopback
 * key server: posts with the app's bearer token, and on 401 asks the app for a new token and retries. The tasks run
 * at once on the test thread; RequestClient's fetcher is swapped for its form without the TLS-only spec (the
 * loopback server is plain HTTP). */
@RunWith(RobolectricTestRunner.class)
public class TokenRefresherTest {
    private KeyProvisioningServer server;
    /**
     * Holds the fetcher RequestClient had before the swap, kept so that stop() can restore it.
     */
    private Object tlsFetcher;
    private final List<String> tokensGiven = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new KeyProvisioningServer();
        // The argument given to OkHttpFetcher selects its form without the TLS-only spec, which is
        // what reaches the plain-HTTP loopback server.
        tlsFetcher = swapFetcher(new OkHttpFetcher(true));
    }

    @After
    public void stop() throws Exception {
        swapFetcher(tlsFetcher);
        server.stop();
    }

    /**
     * Writes the fetcher field of the shared request executor and returns its previous value.
     * setAccessible is needed because the field cannot be reached from here otherwise.
     */
    private static Object swapFetcher(Object fetcher) throws Exception {
        Field field = RequestClient.class.getDeclaredField("fetcher");
        field.setAccessible(true);
        Object old = field.get(InstanceFactory.INSTANCE.requestExecutor());
        field.set(InstanceFactory.INSTANCE.requestExecutor(), fetcher);
        return old;
    }

    /** The app's token source: a token the server never issued first, then the server's current one. */
    private final AuthorizationProvider app = continuation -> {
        // The first call hands out "stale", which the server never issued, so the first post is
        // rejected and the refresher must ask again; later calls hand out the server's current
        // token.
        String token = tokensGiven.isEmpty() ? "stale" : server.issueEventToken();
        tokensGiven.add(token);
        return new AuthorizationResponse(token, 3600, "Bearer", server.baseUrl() + "/events",
                System.currentTimeMillis(), 1);
    };

    /**
     * The settings give a count of 10, a threshold of 1 and the same events URL the token response
     * names. The tests expect a single queued event to start an upload.
     */
    private final IndexSource settings = new IndexSource() {
        public int count() { return 10; }
        public String endpointUrl() { return server.baseUrl() + "/events"; }
        public int refreshDelay() { return 60000; }
        public int refreshThreshold() { return 1; }
    };

    /**
     * startTask runs the block to completion in runBlocking on the caller's thread, and postAction
     * runs at once. Delayed tasks are dropped, so nothing is scheduled to run later in a test.
     */
    private static final TaskQueue AT_ONCE = new TaskQueue() {
        public void startTask(Function1<? super Continuation<? super Unit>, ?> block) {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> block.invoke(continuation));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        public void postAction(Function0<Unit> action) {
            action.invoke();
        }

        public void startDelayedTask(int delayMillis, Function1<? super Continuation<? super Unit>, ?> block) {
        }
    };

    private ConfigLoader queue() {
        DeviceIdSource config = new DeviceIdSource.Builder("tracker-1").build();
        // Each call builds a new queue from ApiClientFactory for the Robolectric application.
        return new ApiClientFactory(RuntimeEnvironment.getApplication(), config).createResponseParser();
    }

    private TokenRefresher refresher(ConfigLoader queue) {
        // The always-true supplier and AT_ONCE make the upload run inside updateAuthorization.
        return new TokenRefresher(new DeviceIdSource.Builder("tracker-1").build(), settings, queue, () -> true, app,
                AT_ONCE);
    }

    @Test
    public void rejectedTokenIsRenewedAndTheBatchPostedAgain() throws Exception {
        ConfigLoader queue = queue();
        TokenRefresher refresher = refresher(queue);
        assertTrue("nothing queued, no token asked", tokensGiven.isEmpty());

        refresher.updateAuthorization("E1", new JSONObject().put("name", "opened"));

        // Two tokens were asked for: "stale" first, then a fresh one after the rejection.
        assertEquals(2, tokensGiven.size());
        List<String> taken = server.takenEvents();
        assertFalse(taken.isEmpty());
        assertTrue(taken.get(0).contains("opened"));
    }

    @Test
    public void unreachableServerEndsTheRoundAndKeepsTheEvents() throws Exception {
        ConfigLoader queue = queue();
        TokenRefresher refresher = refresher(queue);
        // The server is stopped before the event is queued, so the post cannot connect.
        server.stop();

        refresher.updateAuthorization("E2", new JSONObject().put("name", "closed"));

        // A failed connection does not ask for a new token. Event E2 is still in the queue, as the
        // request built from it shows.
        assertEquals(1, tokensGiven.size());
        assertArrayEquals(new String[] {"E2"}, queue.buildRequest(settings.endpointUrl()).getValues());
    }
}
