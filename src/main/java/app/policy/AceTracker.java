/*
 * Keeps a process-wide tracking session up to date and saves parts of it as encrypted JSON. init
 * attaches encrypted preferences to the shared TrackingSession singleton. It then calls
 * startSession, which resets counters, page fields and params and starts a background
 * advertising-ID lookup whose result goes to an AdIdCallback. The static setters copy caller
 * values into the session, while fillVisitParams stamps visit, profile and buy-time data from one
 * timestamp and one six-digit code. saveUpdates and saveVtJson write results back, and
 * buildGetUrl, toString and fillInternalParams expose the session and SDK status as a URL or JSON.
 */
package app.policy;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.SdkInstance;

import com.cyvirio.android.acetm.common.internal.AceConfig;
import com.cyvirio.android.acetm.common.internal.AdIdFetchTask;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.CpHeaderConfig;
import com.cyvirio.android.acetm.common.internal.EncryptedSharedPreferences2;
import com.cyvirio.android.acetm.common.internal.ErrorInfo;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.JsonStorable;
import com.cyvirio.android.acetm.common.internal.NetworkUtils;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.SdkStatus;
import com.cyvirio.android.acetm.common.internal.SdkUtils;
import com.cyvirio.android.acetm.common.internal.StringUtils2;

import app.init.InitCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AceTracker {
    /**
     * Holder-class idiom: INSTANCE is built when InstanceHolder is first touched, and JVM class
     * initialization makes that happen once per class loader.
     */
    public static final class InstanceHolder {
        public static final AceTracker INSTANCE = new AceTracker();
    }

    /**
     * Set by init; startSession's screen-size and ad-ID lookup, updateBookmark's package name and
     * fillInternalParams's connectivity check all read it.
     */
    public Context context;

    public AceTracker() {
    }

    /**
     * Writes the given profile JSON into the session's encrypted preferences after debug-logging
     * it with a two-space indent. A JSONException from the log formatting is only printed, so the
     * save still runs. A NullPointerException while editing is reported through AsyncLogger and
     * not rethrown, so callers such as fillVisitParams and saveUpdates continue.
     */
    public static void saveVtJson(JSONObject updatedVisit) {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        try {
            SdkCore.log(Log.DEBUG, session.tag, "saveWithVT::json: " + updatedVisit.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            EncryptedSharedPreferences2.EncryptedEditor editor = session.getPreferences().edit();
            editor.putEncryptedString("", updatedVisit.toString());
            editor.apply();
        } catch (NullPointerException e) {
            AsyncLogger.logMessage(7, session.tag, new ErrorInfo(e,
                    String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
        }
    }

    /**
     * Stores name exactly as given; unlike the other setters, null or empty input is not replaced
     * with an empty string.
     */
    public static void setLabel(String name) {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        Pattern pattern = StringUtils2.wordStartPattern;
        session.name = name;
    }

    /**
     * Null or empty label is stored as an empty string, so lastLabel is never null after this
     * call.
     */
    public static void setMode(String label) {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        session.lastLabel = TextUtils.isEmpty(label) ? "" : label;
    }

    /**
     * Reads the stored JSON, converts it to a Map and merges it into the session params as a
     * TimestampRecord. An empty object (length 0) is not merged. JSON and null-pointer failures
     * are logged and swallowed, and getParams is still called at the end in every case.
     */
    public static void loadVt() {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        try {
            JSONObject json = JsonHelper.loadJsonPref(session.getPreferences(), "");
            if (json.length() != 0) {
                // convertJson's result is cast to Map; a null result skips the merge.
                Map map = (Map) JsonHelper.convertJson(json);
                if (map != null) {
                    session.mergeParams(new TimestampRecord(map));
                }
            }
        } catch (JSONException e) {
            AsyncLogger.logMessage(7, session.tag, new ErrorInfo(e,
                    String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
        } catch (NullPointerException e) {
            AsyncLogger.logMessage(7, session.tag, new ErrorInfo(e,
                    String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
        }
        session.getParams();
    }

    /**
     * Called by startSession; an empty formatted result is stored as an empty string rather than
     * null.
     */
    public static void setDefaultValue() {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        String value = String.format(Locale.getDefault(), "", "", "", "0");
        session.defaultValue = TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Debug-logs the profile from loadProfile as indented JSON, and startSession calls it on each
     * new session; formatting errors are only printed.
     */
    public static void logVt() {
        PageInfo profile = TrackingSession.SingletonHolder.INSTANCE.loadProfile();
        try {
            SdkCore.log(Log.DEBUG, "", "" + profile.toJSONObject().toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty url is stored as an empty string.
     */
    public static void setReferrer(String url) {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        session.referrer = TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * Null or empty source is stored as an empty string.
     */
    public static void setSource(String source) {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        session.sourceName = TextUtils.isEmpty(source) ? "" : source;
    }

    /**
     * Moves the current page into previousPage and builds a new current page from the package name
     * and the description. If no page was set yet, "bookmark" is used first, so on the first call
     * previousPage becomes "bookmark". A null description is treated as empty before
     * trimToWordStart. If the formatted page is empty, currentPage falls back to "bookmark".
     */
    public final void updateBookmark(String description) {
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        boolean empty = TextUtils.isEmpty(session.currentPage);
        String fallback = "bookmark";
        if (empty) {
            session.currentPage = "bookmark";
        }
        String current = session.currentPage;
        session.previousPage = TextUtils.isEmpty(current) ? "bookmark" : current;
        Pattern pattern = StringUtils2.wordStartPattern;
        String normalized = StringUtils2.trimToWordStart(description == null ? "" : description);
        String page = String.format(Locale.getDefault(), "", context.getPackageName(), normalized);
        session.currentPage = !TextUtils.isEmpty(page) ? page : fallback;
    }

    /**
     * Synchronized on the tracker so that concurrent init calls run one at a time. Preferences are
     * attached only while store.preferences is null, but startSession runs on every call. Calling
     * init again therefore keeps the preferences and still resets the session state.
     */
    public final synchronized void init(Application application, InitCallback completion) {
        context = application;

        JsonStorable store = TrackingSession.SingletonHolder.INSTANCE;
        // Holding the session's lock makes the null check and the assignment one step for any
        // other code that locks the same session.
        synchronized (store) {
            if (store.preferences == null) {
                String defaultKey = EncryptedSharedPreferences2.TAG;
                EncryptedSharedPreferences2 preferences = EncryptedSharedPreferences2.EncryptedPreferencesHolder.INSTANCE;
                // The shared EncryptedSharedPreferences2 instance gets the app's SharedPreferences
                // as its delegate only when an Application is supplied.
                if (application != null) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    preferences.delegate = application.getSharedPreferences("", 0);
                }
                store.preferences = preferences;
            }
        }

        startSession(completion);
    }

    /**
     * Uses a single Date and a single random six-digit code everywhere, so session params, profile
     * and the caller's parameters carry identical values. Profile, visit-count and buy-time work
     * runs only while isActive() is true (groupCount == 1). The session params are stamped again
     * at the end in either case.
     */
    public final void fillVisitParams(PageInfo parameters) {
        Date timestamp = new Date();
        String token = SdkUtils.randomSixDigitCode();
        if (isActive()) {
            TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
            TimestampRecord params = session.getParams();
            String time = String.valueOf(timestamp.getTime());
            if (!TextUtils.isEmpty(time)) {
                params.values.put("", time);
            }
            if (!TextUtils.isEmpty(token)) {
                params.values.put("", token);
            }
            // sessionTs copies the params' start timestamp, or "0" when there is none.
            String startTs = session.getParams().getStartTs();
            synchronized (session) {
                session.sessionTs = TextUtils.isEmpty(startTs) ? "0" : startTs;
            }

            // The profile's VTS is parsed as epoch milliseconds. Missing, unparseable or zero
            // values all count as having no first-visit time, which triggers writing the current
            // time and code into the profile and saving it.
            String vts = session.getProfile().getVTS();
            Date vtTimeStamp;
            if (!TextUtils.isEmpty(vts)) {
                try {
                    vtTimeStamp = new Date(Long.parseLong(vts));
                } catch (NumberFormatException e) {
                    vtTimeStamp = null;
                }
            } else {
                vtTimeStamp = null;
            }
            if (vtTimeStamp == null || vtTimeStamp.getTime() == 0) {
                SdkCore.log(Log.DEBUG, "", "update vts");
                PageInfo profile = session.getProfile();
                String profileTime = String.valueOf(timestamp.getTime());
                if (!TextUtils.isEmpty(profileTime)) {
                    profile.values.put("", profileTime);
                }
                if (!TextUtils.isEmpty(token)) {
                    profile.values.put("", token);
                }
                saveVtJson(session.getProfile().toJSONObject());
            }
            String visitTime = String.valueOf(timestamp.getTime());
            if (!TextUtils.isEmpty(visitTime)) {
                parameters.values.put("", visitTime);
            }
            if (!TextUtils.isEmpty(token)) {
                parameters.values.put("", token);
            }

            // Stored count 0 gives 1; any other value gives stored + 1, e.g. stored 4 gives 5.
            // Only parameters gets the new count here; the profile's count is left unchanged.
            int storedCount = session.getProfile().getVisitCount();
            Integer visitCount;
            if (storedCount == 0) {
                SdkCore.log(Log.DEBUG, "", "visitCount is 0");
                visitCount = 1;
            } else {
                SdkCore.log(Log.DEBUG, "", String.format(Locale.getDefault(), "visitCount: %d", Integer.valueOf(storedCount)));
                visitCount = storedCount + 1;
            }
            parameters.setVisitCount(visitCount);

            // When the profile's buy time is missing, unparseable or zero, the current timestamp
            // and code become the buy time in the saved profile and in parameters, with a buy
            // count of 1.
            String buyTimeValue = session.getProfile().getBuyTimeTS();
            Date buyTime;
            if (!TextUtils.isEmpty(buyTimeValue)) {
                try {
                    buyTime = new Date(Long.parseLong(buyTimeValue));
                } catch (NumberFormatException e) {
                    buyTime = null;
                }
            } else {
                buyTime = null;
            }
            Date storedBuyTime = null;
            if (buyTime != null) {
                String storedValue = TrackingSession.SingletonHolder.INSTANCE.getProfile().getBuyTimeTS();
                if (!TextUtils.isEmpty(storedValue)) {
                    try {
                        storedBuyTime = new Date(Long.parseLong(storedValue));
                    } catch (NumberFormatException e) {
                    }
                }
            }
            if (buyTime == null || storedBuyTime.getTime() == 0) {
                PageInfo profile = session.getProfile();
                profile.setBuyTime(timestamp);
                profile.setBuyTimeToken(token);
                saveVtJson(session.getProfile().toJSONObject());
                parameters.setBuyTime(timestamp);
                parameters.setBuyTimeToken(token);
                parameters.setBuyCount(1);
            }
        }
        // Runs whether or not the tracker is active, so session params always end up with this
        // call's timestamp and code.
        TimestampRecord params = TrackingSession.SingletonHolder.INSTANCE.getParams();
        String time = String.valueOf(timestamp.getTime());
        if (!TextUtils.isEmpty(time)) {
            params.values.put("", time);
        }
        if (!TextUtils.isEmpty(token)) {
            params.values.put("", token);
        }
    }

    /**
     * Resets the per-session fields. eventId becomes "1" only if unset; previousPage becomes
     * "bookmark", pageSequence "1", pageCount 0, groupCount 1 and sessionTs "0". View, event and
     * action counters become 0 only when null, so existing counts carry over. Params are cleared
     * with resetParams, and ad tracking is turned off with an empty ad ID. Finally the advertising
     * ID is fetched on AsyncTask's executor, and completion is passed with the session to
     * AdIdCallback rather than called here.
     */
    public final synchronized void startSession(InitCallback completion) {
        final TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        if (TextUtils.isEmpty(session.eventId)) {
            session.eventId = "1";
        }
        String screenSize = SdkUtils.getScreenSize(context);
        session.screenSize = TextUtils.isEmpty(screenSize) ? "" : screenSize;
        String sdkKey = SdkInstance.getSdkKey();
        // secretKey takes the SDK key, or an empty string when none is set.
        session.secretKey = TextUtils.isEmpty(sdkKey) ? "" : sdkKey;
        synchronized (session) {
        }
        synchronized (session) {
            if (TextUtils.isEmpty("")) {
            }
            session.extraInfo = "";
        }
        synchronized (session) {
            session.pageCount = 0;
        }
        if (TextUtils.isEmpty("bookmark")) {
        }
        session.previousPage = "bookmark";
        if (TextUtils.isEmpty("1")) {
        }
        session.pageSequence = "1";
        setDefaultValue();
        synchronized (session) {
            if (session.viewCount == null) {
                session.viewCount = 0;
            }
            session.viewCount.intValue();
        }
        synchronized (session) {
            if (session.eventCount == null) {
                session.eventCount = 0;
            }
            session.eventCount.intValue();
        }
        synchronized (session) {
            if (session.actionCount == null) {
                session.actionCount = 0;
            }
            session.actionCount.intValue();
        }
        synchronized (session) {
            // groupCount 1 is the value isActive treats as active, so each new session starts
            // active until saveUpdates sets it to 0.
            session.groupCount = 1;
        }
        logVt();
        session.resetParams();
        synchronized (session) {
            if (TextUtils.isEmpty("0")) {
            }
            session.sessionTs = "0";
        }

        // Ad tracking and ID are reset before the background lookup starts, so fillInternalParams
        // reports these defaults until the callback supplies real values.
        session.setAdTracking(false);
        session.setAdId("");

        Context appContext = context;
        AdIdCallback callback = new AdIdCallback(session, completion);
        AsyncTask.execute(new AdIdFetchTask(appContext, callback));
    }

    /**
     * Adds a "statuses" object (configuration and controlTower), an "internal" object and
     * "result": "success" to data. Settings and config are re-read for each flag, and a null
     * object reports false. JSONException from put propagates to the caller, except inside the
     * versions block, where it is only printed.
     */
    public final void fillInternalParams(JSONObject data) throws JSONException {
        final TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        JSONObject controlTowerStatus = new JSONObject();
        SdkStatus status = SdkInstance.getSettings();
        controlTowerStatus.put("isCompletePolicy", status != null ? status.isCompletePolicy : Boolean.FALSE);
        SdkStatus forceStopStatus = SdkInstance.getSettings();
        Boolean forceStop;
        if (forceStopStatus != null) {
            // isForceStopped is read under the status object's lock, unlike the other status
            // flags.
            synchronized (forceStopStatus) {
                forceStop = forceStopStatus.isForceStopped;
            }
        } else {
            forceStop = Boolean.FALSE;
        }
        controlTowerStatus.put("isForceStop", forceStop);
        SdkStatus referrerStatus = SdkInstance.getSettings();
        controlTowerStatus.put("isInstallReferrerWaitDone", referrerStatus != null ? referrerStatus.isEnabledFlag : Boolean.FALSE);
        controlTowerStatus.put("", SdkStatus.checkEnabled());

        JSONObject sdkStatus = new JSONObject();
        sdkStatus.put("key", SdkInstance.getSdkKey());
        AceConfig debugConfig = SdkInstance.instance;
        sdkStatus.put("isDebug", debugConfig != null ? debugConfig.enabled : false);
        AceConfig privacyConfig = SdkInstance.instance;
        sdkStatus.put("isEnablePrivacyPolicy", privacyConfig != null ? privacyConfig.enabled2 : false);
        AceConfig gatherConfig = SdkInstance.instance;
        sdkStatus.put("isGather", gatherConfig != null ? gatherConfig.initialized : false);
        sdkStatus.put("platform", SdkInstance.version);

        JSONObject statuses = new JSONObject();
        statuses.put("configuration", sdkStatus);
        statuses.put("controlTower", controlTowerStatus);
        data.put("statuses", statuses);

        JSONObject internal = new JSONObject();
        String adTracking;
        // Empty adTracking becomes "0" and empty adId becomes an empty string; these defaults are
        // written back to the session as well as reported.
        synchronized (session) {
            if (TextUtils.isEmpty(session.adTracking)) {
                session.adTracking = "0";
            }
            adTracking = session.adTracking;
        }
        internal.put("adeld", adTracking);
        String adId;
        synchronized (session) {
            if (TextUtils.isEmpty(session.adId)) {
                session.adId = "";
            }
            adId = session.adId;
        }
        internal.put("adid", adId);
        internal.put("", session.loadProfile().toSummaryJson());
        JSONObject versions = new JSONObject();
        try {
            versions.put("version", "");
            versions.put("patch", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        internal.put("versions", versions);
        // Connectivity is checked through the context stored by init.
        internal.put("isConnect", NetworkUtils.isNetworkAvailable(context));
        data.put("internal", internal);
        data.put("result", "success");
    }

    /**
     * If the tracker is active, sets groupCount to 0, so isActive returns false and
     * fillVisitParams skips profile work until startSession sets it back to 1. It then saves two
     * optional entries. "ac1_willUpdateSt" must be a TimestampRecord and is copied key by key into
     * JSON. "ac1_willUpdateVt" must be a PageInfo and is saved through saveVtJson. Absent keys and
     * null values are skipped, a value of another type causes a ClassCastException, and updates
     * must be non-null.
     */
    public final void saveUpdates(Map updates) {
        if (isActive()) {
            // Locks the tracker and then the session, the same order as isActive, so these two
            // paths cannot deadlock each other.
            synchronized (this) {
                TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
                synchronized (session) {
                    session.groupCount = 0;
                }
            }
        }
        if (updates.containsKey("ac1_willUpdateSt")) {
            TimestampRecord cacheParams = (TimestampRecord) updates.get("ac1_willUpdateSt");
            if (cacheParams != null) {
                SdkCore.log(Log.DEBUG, "", "save willUpdateSt");
                JSONObject jsonParams = new JSONObject();
                // Each missing key gets a default of "0" or an empty string, e.g. ac1_insenginetTS
                // becomes "0". A JSONException stops the copying, but whatever was built so far is
                // still saved below.
                try {
                    if (cacheParams.values.containsKey("")) {
                        jsonParams.put("", cacheParams.values.get(""));
                    } else {
                        jsonParams.put("", "0");
                    }
                    if (cacheParams.values.containsKey("")) {
                        jsonParams.put("", cacheParams.values.get(""));
                    } else {
                        jsonParams.put("", "");
                    }
                    if (cacheParams.values.containsKey("ac1_insenginetTS")) {
                        jsonParams.put("ac1_insenginetTS", cacheParams.values.get("ac1_insenginetTS"));
                    } else {
                        jsonParams.put("ac1_insenginetTS", "0");
                    }
                    if (cacheParams.values.containsKey("")) {
                        jsonParams.put("", cacheParams.values.get(""));
                    } else {
                        jsonParams.put("", "");
                    }
                    if (cacheParams.values.containsKey("")) {
                        jsonParams.put("", cacheParams.values.get(""));
                    } else {
                        jsonParams.put("", "0");
                    }
                    if (cacheParams.values.containsKey("")) {
                        jsonParams.put("", cacheParams.values.get(""));
                    } else {
                        jsonParams.put("", "");
                    }
                    if (cacheParams.values.containsKey("")) {
                        jsonParams.put("", cacheParams.values.get(""));
                    } else {
                        jsonParams.put("", "0");
                    }
                    if (cacheParams.values.containsKey("")) {
                        jsonParams.put("", cacheParams.values.get(""));
                    } else {
                        jsonParams.put("", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
                try {
                    SdkCore.log(Log.DEBUG, session.tag, "saveWithST::json: " + jsonParams.toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same encrypted write as saveVtJson; a NullPointerException is logged, not
                // thrown.
                try {
                    EncryptedSharedPreferences2.EncryptedEditor editor = session.getPreferences().edit();
                    editor.putEncryptedString("", jsonParams.toString());
                    editor.apply();
                } catch (NullPointerException e) {
                    AsyncLogger.logMessage(7, session.tag, new ErrorInfo(e,
                            String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
                }
            }
        }
        if (updates.containsKey("ac1_willUpdateVt")) {
            PageInfo updatedProfile = (PageInfo) updates.get("ac1_willUpdateVt");
            if (updatedProfile != null) {
                SdkCore.log(Log.DEBUG, "", "save willUpdateVt");
                saveVtJson(updatedProfile.toJSONObject());
            }
        }
    }

    /**
     * Stores the referrer encrypted under "_ACE.Received.InstallReferrer", with null or empty
     * input stored as an empty string, while holding the session's lock. Unlike saveVtJson, a
     * NullPointerException from getPreferences or edit propagates to the caller.
     */
    public final void saveInstallReferrer(String referrer) {
        JsonStorable store = TrackingSession.SingletonHolder.INSTANCE;
        synchronized (store) {
            String value = TextUtils.isEmpty(referrer) ? "" : referrer;
            EncryptedSharedPreferences2.EncryptedEditor editor = store.getPreferences().edit();
            editor.putEncryptedString("_ACE.Received.InstallReferrer", value);
            editor.apply();
        }
    }

    /**
     * Starts from the header config's domain, read under that config's lock, and appends each
     * session JSON field as a query parameter except one excluded key. Uri.Builder percent-encodes
     * the names and values. A JSONException stops adding fields and is logged, and the URL built
     * so far is still returned.
     */
    public final String buildGetUrl() {
        CpHeaderConfig headerConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
        String domain;
        synchronized (headerConfig) {
            domain = headerConfig.domain;
        }
        Uri.Builder builder = Uri.parse(domain).buildUpon();
        try {
            JSONObject json = TrackingSession.SingletonHolder.INSTANCE.toJson();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                switch (key) {
                    case "":
                        break;
                    default:
                        // JSONObject.getString returns non-string values, such as numbers or
                        // booleans, in their string form.
                        builder.appendQueryParameter(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            AsyncLogger.logMessage(7, "", new ErrorInfo(e, "JSONObject to GET URL 과정에 예외 발생").toString());
        }
        return builder.toString();
    }

    /**
     * True only when groupCount is exactly 1. A null groupCount is treated as 1 and written back,
     * so a session that was never started reads as active. The result is boxed but never null.
     */
    public final Boolean isActive() {
        boolean active;
        synchronized (this) {
            TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
            int count;
            synchronized (session) {
                if (session.groupCount == null) {
                    session.groupCount = 1;
                }
                count = session.groupCount;
            }
            active = count == 1;
        }
        return active;
    }

    /**
     * Returns the session JSON indented by two spaces, or Object's default string if building it
     * fails.
     */
    @Override
    public final String toString() {
        try {
            JSONObject json = TrackingSession.SingletonHolder.INSTANCE.toJson();
            return json.toString(2);
        } catch (JSONException e) {
            AsyncLogger.logMessage(7, "", new ErrorInfo(e, "getParamsToJSONobject().toString() 과정에 예외 발생").toString());
        }
        return super.toString();
    }
}
