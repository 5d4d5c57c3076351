/*
 * The four server-side operations (startup, setup, update and unregister) go through submit. It
 * takes the busy flag under the object's lock, runs the work on the single worker thread, and
 * posts any progress and then the outcome to the main thread in that order. Setup, update and
 * unregister share call for the HTTP exchange, and setup and update pass the returned keys through
 * readKeys and store. store rewrites the preferences and records key events by comparing each
 * key's JSON with the copy stored before. One monitor guards busy, store and setActivated.
 */
package com.assaabloy.mobilekeys.api.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.google.gson.Gson;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import app.logging.ExtendedLorvoTor;
import app.logging.FieldTypes;
import app.logging.ProtocolException;
import app.logging.ReaderConfig2;
import app.logging.ResponseStatus;
import app.logging.ServiceLocator;
import app.logging.LeaseHolder;
import app.logging.SessionListener;
import app.logging.SessionState;
import app.logging.TaskFactory;
import app.logging.TsmHttpApi;
import com.google.gson.JsonObject;
import com.selbevia.origo.api.LorvoTorManager;
import com.selbevia.origo.statistics.StatisticsTracker;

import app.keyevents.KeyIssuedEvent;
import app.keyevents.KeyRevokedEvent;
import app.keyevents.LegacyKeyUpdatedEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The endpoint: set up with an invitation code at the key provisioning server (whose base URL
 * the application configures), it keeps its id and the keys the server issued in private
 * preferences, refreshes them on update and is deleted at the server on unregister. Its server calls
 * go through the SDK's TSM client; the SDK's steps (TaskFactory) run when it starts and before a setup.
 * Transactions run on one worker thread; callbacks come on the main thread.
 */
public final class ProvisionedEndpoint implements ExtendedLorvoTor {
    /**
     * The preference file and its keys. Unregister clears the whole file, so the endpoint id, the
     * keys and the saved properties go away together.
     */
    private static final String PREFS = "mobilekeys_endpoint";
    private static final String ENDPOINT_ID = "endpoint_id";
    private static final String KEYS = "keys";
    private static final String PROPERTIES = "properties";

    /**
     * Gson fills this from the server's JSON by field name. A missing keys array leaves keys null,
     * which setup and update turn into an empty list.
     */
    static final class KeysResponse {
        String endpointId;
        List<StoredMobileKey> keys;
    }

    private final SharedPreferences prefs;
    private final String serverUrl;
    private final TsmHttpApi api = new ReaderConfig2();
    private final TaskFactory tasks;
    private final Gson gson = new Gson();
    /**
     * A single thread. Together with the busy flag, at most one transaction is queued or running
     * at any time.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's monitor, which submit takes both on the caller's thread and on the
     * worker.
     */
    private boolean busy;
    /**
     * Copy-on-write, so getListener and timingReporter iterate over a snapshot while listeners are
     * added or removed from other threads.
     */
    private final List<MobileKeysListener> listeners = new CopyOnWriteArrayList<>();
    private final LeaseHolder sessionLease = new LeaseHolder();

    public ProvisionedEndpoint(Context context, String serverUrl) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Drops one trailing slash so that appending paths such as /endpoints gives a single
        // slash: base/ becomes base, while base// keeps one slash.
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        // The tasks report through Reports, which forwards each report to whichever
        // SessionListener is registered when it arrives.
        this.tasks = new TaskFactory(context, new Reports());
    }

    /** The SDK's parts report to this; each report goes on to the registered listener that takes them, if any. */
    private final class Reports implements SessionListener {
        /**
         * Each report looks the listener up again, so a listener registered later receives the
         * later reports. With no listener, the report is dropped.
         */
        public void onConnected() { if (getListener() != null) getListener().onConnected(); }
        public void onDeviceInfo(String a, String b, String c) { if (getListener() != null) getListener().onDeviceInfo(a, b, c); }
        public void onDisconnected() { if (getListener() != null) getListener().onDisconnected(); }
        public void onFailure(FieldTypes error) { if (getListener() != null) getListener().onFailure(error); }
        public void onMessage(String message) { if (getListener() != null) getListener().onMessage(message); }
        public void onResponse(String response, int status) { if (getListener() != null) getListener().onResponse(response, status); }
        public void onStatusError(FieldTypes error) { if (getListener() != null) getListener().onStatusError(error); }
    }

    /** What an endpoint setup's property step reads: the device's and the platform's properties, and the digest of
     * the properties last saved (its first 64 bits are their version, -1 while none is saved). */
    private final ServiceLocator locator = new ServiceLocator() {
        public Map<String, String> deviceInfo() {
            Map<String, String> device = new HashMap<>();
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            return device;
        }

        public Map<String, String> platform() {
            return Collections.singletonMap("release", Build.VERSION.RELEASE);
        }

        public SessionState session() {
            return new SessionState() {
                public long version() {
                    String saved = prefs.getString(PROPERTIES, null);
                    // An unsaved value gives -1. Otherwise the first 16 characters are read as an
                    // unsigned hex number; for example, a string starting 00000000000000ff reads
                    // as 255. A saved string shorter than 16 characters makes substring throw.
                    return saved == null ? -1 : Long.parseUnsignedLong(saved.substring(0, 16), 16);
                }

                public void save(String entries) {
                    // apply writes to disk in the background, but the in-memory preferences change
                    // at once, so a later version() in the same process already sees the new
                    // value.
                    prefs.edit().putString(PROPERTIES, entries).apply();
                }
            };
        }
    };

    /** Keeps the failure a setup's steps report, which ends the setup. */
    private static final class StepFailure implements MobileKeysCallback {
        /**
         * Stays null unless a step reports a failure; completion leaves it untouched.
         */
        MobileKeysException failure;

        public void handleLorvoTorTransactionCompleted() {
        }

        public void handleLorvoTorTransactionFailed(MobileKeysException exception) {
            failure = exception;
        }
    }

    private interface Transaction {
        void run() throws MobileKeysException;
    }

    /** Runs one transaction at a time; a second one while the first runs fails with SDK_BUSY. */
    private void submit(MobileKeysCallback callback, Transaction transaction) {
        // The check and the set happen under one lock, so two callers racing on different threads
        // cannot both get through.
        synchronized (this) {
            if (busy) {
                // The rejection is posted, so this callback also runs on the main thread, and the
                // running transaction is not affected.
                main.post(() -> callback.handleLorvoTorTransactionFailed(
                        new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY, "another transaction is running")));
                return;
            }
            busy = true;
        }
        worker.execute(() -> {
            MobileKeysException failure = null;
            try {
                transaction.run();
            } catch (MobileKeysException e) {
                failure = e;
            } catch (RuntimeException e) {
                // Any unchecked exception becomes INTERNAL_ERROR, carrying its message (or the
                // text "null" when it has none) with the exception as its cause.
                failure = new MobileKeysException(String.valueOf(e.getMessage()), MobileKeysApiErrorCode.INTERNAL_ERROR, e);
            }
            // Inside the lambda, this still refers to the endpoint, so the same monitor guards the
            // flag. The flag is cleared before the outcome is posted, so a callback may submit the
            // next transaction straight away.
            synchronized (this) {
                busy = false;
            }
            MobileKeysException result = failure;
            // Progress the transaction posted was queued earlier on the same handler, so the
            // callback sees it before the completion or failure.
            main.post(() -> {
                if (result == null) {
                    callback.handleLorvoTorTransactionCompleted();
                } else {
                    callback.handleLorvoTorTransactionFailed(result);
                }
            });
        });
    }

    /** One call to the server (a POST when it has a body). */
    private ResponseStatus call(String path, String body) throws MobileKeysException {
        try {
            // A null body means GET; any other body, even an empty one as unregister sends, means
            // POST.
            return body == null ? api.sendSimple(serverUrl + path, TsmHttpApi.Verb.GET, null)
                    : api.sendWithBody(serverUrl + path, body, TsmHttpApi.Verb.POST, null);
        } catch (ProtocolException e) {
            // Only ProtocolException becomes SERVER_UNREACHABLE. Unchecked exceptions reach
            // submit, which turns them into INTERNAL_ERROR.
            throw new MobileKeysException(e.getMessage(), MobileKeysApiErrorCode.SERVER_UNREACHABLE, e);
        }
    }

    private KeysResponse readKeys(ResponseStatus answer) throws MobileKeysException {
        // Checked before success, so a 400 or 404 reports INVALID_INVITATION_CODE on update as
        // well as on setup.
        if (answer.getCode() == 404 || answer.getCode() == 400) {
            throw new MobileKeysException(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, "server answered " + answer.getCode());
        }
        // A success without a message also counts as INTERNAL_ERROR, so parsing only happens when
        // the server sent a message.
        if (!answer.isSuccess() || !answer.hasMessage()) {
            throw new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, "server answered " + answer.getCode());
        }
        return gson.fromJson(answer.getMessage(), KeysResponse.class);
    }

    /** Keeps the keys and records the SDK's key events: each key issued, updated or revoked since the last store. */
    private synchronized void store(String endpointId, List<StoredMobileKey> keys) {
        // A snapshot of each stored key's JSON by id, taken before the write so that it reflects
        // the previous store.
        Map<String, String> before = new HashMap<>();
        for (StoredMobileKey key : storedKeys()) {
            before.put(key.id, gson.toJson(key));
        }
        // The endpoint id and the keys are written in one edit, so they are committed together.
        prefs.edit().putString(ENDPOINT_ID, endpointId).putString(KEYS, gson.toJson(keys)).apply();
        StatisticsTracker statistics = LorvoTorManager.getInstance().statisticsTracker;
        for (StoredMobileKey key : keys) {
            // remove takes the key out of before, so whatever is left afterwards is the keys that
            // disappeared. Example: stored A and B, with new keys B' (changed) and C, records an
            // update for B, an issue for C, and one revocation for A.
            String was = before.remove(key.id);
            if (was == null) {
                statistics.record(new KeyIssuedEvent());
            } else if (!was.equals(gson.toJson(key))) {
                statistics.record(new LegacyKeyUpdatedEvent());
            }
        }
        // One revoked event for each previously stored id that is missing from the new list.
        for (int i = 0; i < before.size(); i++) {
            statistics.record(new KeyRevokedEvent());
        }
    }

    private String endpointId() {
        return prefs.getString(ENDPOINT_ID, null);
    }

    private List<StoredMobileKey> storedKeys() {
        String json = prefs.getString(KEYS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // A fresh mutable list on each call, so setActivated can change the keys before store
        // writes them.
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, StoredMobileKey[].class)));
    }

    private String requireEndpoint() throws MobileKeysException {
        String id = endpointId();
        if (id == null) {
            // Update, unregister, listing and activation all throw this when no setup has stored
            // an id.
            throw new MobileKeysException(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP, "endpoint is not set up");
        }
        return id;
    }

    @Override
    public void applicationStartup(MobileKeysCallback callback, ApplicationProperty... applicationProperties) {
        // The application properties are not passed on; startup only runs the tasks that
        // TaskFactory builds.
        submit(callback, () -> tasks.build().run());
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration configuration) {
        submit(callback, () -> {
            // the endpoint the caller names must be given, and no endpoint be set up here yet
            app.logging.Session session = new app.logging.Session() {
                public String getEndpoint() {
                    return invitationCode;
                }

                public boolean isOpen() {
                    return isEndpointSetupComplete();
                }
            };
            StepFailure steps = new StepFailure();
            // The tasks receive the TSM client, the locator and the session. A false from run ends
            // the transaction with the failure they reported, before anything is sent to
            // /endpoints.
            if (!tasks.create(steps, api, locator, session, new ArrayDeque<>(),
                    Arrays.asList(configuration.getApplicationProperties())).run()) {
                throw steps.failure;
            }
            JsonObject body = new JsonObject();
            body.addProperty("invitationCode", invitationCode);
            JsonObject properties = new JsonObject();
            // The properties become a JSON object keyed by name. If a name repeats, the last value
            // wins, because addProperty replaces the earlier member.
            for (ApplicationProperty property : configuration.getApplicationProperties()) {
                properties.addProperty(property.name(), property.value());
            }
            body.add("properties", properties);
            // The body holds invitationCode and the properties object. The answer names the new
            // endpoint id, which is stored together with the keys.
            KeysResponse answer = readKeys(call("/endpoints", gson.toJson(body)));
            // An answer without keys stores an empty list, so each previously stored key records a
            // revoked event.
            store(answer.endpointId, answer.keys == null ? new ArrayList<>() : answer.keys);
        });
    }

    @Override
    public void endpointUpdate(MobileKeysProgressCallback callback) {
        submit(callback, () -> {
            // Checked before any progress is posted, so an endpoint that was never set up fails
            // without sending progress.
            String id = requireEndpoint();
            main.post(() -> callback.handleLorvoTorTransactionProgress(new ProgressEvent(ProgressType.INITIALIZING)));
            KeysResponse answer = readKeys(call("/endpoints/" + id + "/keys", null));
            store(id, answer.keys == null ? new ArrayList<>() : answer.keys);
            // Posted only after store succeeds; a failed call or parse skips it.
            main.post(() -> callback.handleLorvoTorTransactionProgress(new ProgressEvent(ProgressType.PAIRING_SUCCEEDED)));
        });
    }

    @Override
    public void unregisterEndpoint(MobileKeysProgressCallback callback) {
        submit(callback, () -> {
            String id = requireEndpoint();
            ResponseStatus answer = call("/endpoints/" + id + "/unregister", "");
            // A 404 counts as already gone at the server, so the local data is still cleared.
            if (!answer.isSuccess() && answer.getCode() != 404) {
                throw new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, "server answered " + answer.getCode());
            }
            // Clears the endpoint id, the keys and the saved properties, so setup reads as
            // incomplete and version() returns -1 again.
            prefs.edit().clear().apply();
        });
    }

    @Override
    public boolean isEndpointSetupComplete() {
        return endpointId() != null;
    }

    @Override
    public EndpointInfo getEndpointInfo() {
        // Read once, so the returned info keeps this id even if setup or unregister runs later.
        String id = endpointId();
        return new EndpointInfo() {
            @Override
            public boolean isPersonalized() {
                return id != null;
            }

            @Override
            public String getIdentifier() {
                return id;
            }
        };
    }

    /** The keys held, without the ones whose validity has ended. */
    @Override
    public List<MobileKey> listLorvoTor() throws MobileKeysException {
        requireEndpoint();
        // One timestamp for all keys, so each key is judged against the same moment.
        long now = System.currentTimeMillis();
        List<MobileKey> keys = new ArrayList<>();
        for (StoredMobileKey key : storedKeys()) {
            if (!key.isExpired(now)) {
                keys.add(key);
            }
        }
        // A read-only view over a new list, so callers cannot change it and later stores do not
        // show up in it.
        return Collections.unmodifiableList(keys);
    }

    /**
     * Synchronized on the same monitor as store, so this read-modify-write of the key list cannot
     * interleave with a transaction's store.
     */
    private synchronized void setActivated(MobileKey key, boolean activated) throws MobileKeysException {
        String id = requireEndpoint();
        List<StoredMobileKey> keys = storedKeys();
        for (StoredMobileKey stored : keys) {
            // Every stored key with a matching identifier is changed. With no match, the list is
            // stored back unchanged and no event is recorded.
            if (stored.getIdentifier().equals(key.getIdentifier())) {
                stored.activated = activated;
            }
        }
        store(id, keys);
    }

    @Override
    public void activateKey(MobileKey key) throws MobileKeysException {
        setActivated(key, true);
    }

    @Override
    public void deactivateKey(MobileKey key) throws MobileKeysException {
        setActivated(key, false);
    }

    @Override
    public String generateOtp(MobileKey key) throws MobileKeysException {
        throw new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, "one-time passwords need the key's secure element");
    }

    @Override
    public long getOtpCounter(MobileKey key) throws MobileKeysException {
        throw new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, "one-time passwords need the key's secure element");
    }

    /** No reader has authenticated a key of this endpoint yet. */
    @Override
    public AuthenticationInfo getLastAuthenticationInfo() {
        return null;
    }

    /** A session with the key's applet in the secure element (the card side's stand-in). */
    @Override
    public ReaderSession openReaderSession() {
        return new ReaderSession();
    }

    @Override
    public Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException {
        throw new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, "applet sessions need the key's secure element");
    }

    @Override
    public void scheduleReadback() {
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        // Adding the same listener twice keeps two entries, and each remove takes out only one.
        listeners.add(listener);
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        listeners.remove(listener);
    }

    /** The SDK's internal parts report their failures to the registered listener that takes them. */
    @Override
    public SessionListener getListener() {
        // The first registered SessionListener wins; any registered after it receive no reports.
        for (MobileKeysListener listener : listeners) {
            if (listener instanceof SessionListener) return (SessionListener) listener;
        }
        return null;
    }

    @Override
    public LeaseHolder sessionManager() {
        return sessionLease;
    }

    /** The registered listener that takes the SDK's timing records, if any. */
    @Override
    public Reporter timingReporter() {
        for (MobileKeysListener listener : listeners) {
            if (listener instanceof Reporter) return (Reporter) listener;
        }
        return null;
    }
}
