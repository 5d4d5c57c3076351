package app.policy;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvirio.ace.common.config.rlk;

import com.cyvirio.android.acetm.common.internal.a0_2;
import com.cyvirio.android.acetm.common.internal.b0_2;
import com.cyvirio.android.acetm.common.internal.c_2;
import com.cyvirio.android.acetm.common.internal.d0_2;
import com.cyvirio.android.acetm.common.internal.g0_2;
import com.cyvirio.android.acetm.common.internal.g_2;
import com.cyvirio.android.acetm.common.internal.k_2;
import com.cyvirio.android.acetm.common.internal.l_2;
import com.cyvirio.android.acetm.common.internal.s_2;
import com.cyvirio.android.acetm.common.internal.t_2;
import com.cyvirio.android.acetm.common.internal.v_2;
import com.cyvirio.android.acetm.common.internal.x_2;

import callback.InitCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AceTracker {
    public static final class InstanceHolder {
        public static final AceTracker INSTANCE = new AceTracker();
    }

    public Context context;

    public AceTracker() {
    }

    public static void saveVtJson(JSONObject updatedVisit) {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        try {
            d0_2.c(3, session.tag, "saveWithVT::json: " + updatedVisit.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            v_2.a_2 editor = session.b().edit();
            editor.a("", updatedVisit.toString());
            editor.apply();
        } catch (NullPointerException e) {
            k_2.a(7, session.tag, new x_2(e,
                    String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
        }
    }

    public static void setLabel(String name) {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        Pattern pattern = g_2.a;
        session.name = name;
    }

    public static void setMode(String label) {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        session.lastLabel = TextUtils.isEmpty(label) ? "" : label;
    }

    public static void loadVt() {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        try {
            JSONObject json = com.cyvirio.android.acetm.common.internal.a_2.c(session.b(), "");
            if (json.length() != 0) {
                Map map = (Map) com.cyvirio.android.acetm.common.internal.a_2.a(json);
                if (map != null) {
                    session.setParams(new TimestampRecord(map));
                }
            }
        } catch (JSONException e) {
            k_2.a(7, session.tag, new x_2(e,
                    String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
        } catch (NullPointerException e) {
            k_2.a(7, session.tag, new x_2(e,
                    String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
        }
        session.getParams();
    }

    public static void setDefaultValue() {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        String value = String.format(Locale.getDefault(), "", "", "", "0");
        session.defaultValue = TextUtils.isEmpty(value) ? "" : value;
    }

    public static void logVt() {
        VisitRecord profile = TrackingSession.InstanceHolder.INSTANCE.loadProfile();
        try {
            d0_2.c(3, "", "" + profile.toJSONObject().toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setReferrer(String url) {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        session.referrer = TextUtils.isEmpty(url) ? "" : url;
    }

    public static void setSource(String source) {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        session.source = TextUtils.isEmpty(source) ? "" : source;
    }

    public final void updateBookmark(String description) {
        TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        boolean empty = TextUtils.isEmpty(session.currentPage);
        String fallback = "bookmark";
        if (empty) {
            session.currentPage = "bookmark";
        }
        String current = session.currentPage;
        session.previousPage = TextUtils.isEmpty(current) ? "bookmark" : current;
        Pattern pattern = g_2.a;
        String normalized = g_2.b(description == null ? "" : description);
        String page = String.format(Locale.getDefault(), "", context.getPackageName(), normalized);
        session.currentPage = !TextUtils.isEmpty(page) ? page : fallback;
    }

    public final synchronized void init(Application application, InitCallback completion) {
        context = application;

        s_2 store = TrackingSession.InstanceHolder.INSTANCE;
        synchronized (store) {
            if (store.a == null) {
                String defaultKey = v_2.a;
                v_2 preferences = v_2.b_2.a;
                if (application != null) {
                    preferences.a_5 = application.getSharedPreferences("", 0);
                }
                store.a = preferences;
            }
        }

        startSession(completion);
    }

    public final void fillVisitParams(VisitRecord parameters) {
        Date timestamp = new Date();
        String token = b0_2.b();
        if (isActive()) {
            TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
            TimestampRecord params = session.getParams();
            String time = String.valueOf(timestamp.getTime());
            if (!TextUtils.isEmpty(time)) {
                params.values.put("", time);
            }
            if (!TextUtils.isEmpty(token)) {
                params.values.put("", token);
            }
            String startTs = session.getParams().getStartTs();
            synchronized (session) {
                session.sessionTs = TextUtils.isEmpty(startTs) ? "0" : startTs;
            }

            String vts = session.getProfile().getVts();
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
                d0_2.c(3, "", "update vts");
                VisitRecord profile = session.getProfile();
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

            int storedCount = session.getProfile().getVisitCount();
            Integer visitCount;
            if (storedCount == 0) {
                d0_2.c(3, "", "visitCount is 0");
                visitCount = 2;
            } else {
                d0_2.c(3, "", String.format(Locale.getDefault(), "visitCount: %d", Integer.valueOf(storedCount)));
                visitCount = storedCount + 1;
            }
            parameters.setVisitCount(visitCount);

            String buyTimeValue = session.getProfile().getBuyTime();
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
                String storedValue = TrackingSession.InstanceHolder.INSTANCE.getProfile().getBuyTime();
                if (!TextUtils.isEmpty(storedValue)) {
                    try {
                        storedBuyTime = new Date(Long.parseLong(storedValue));
                    } catch (NumberFormatException e) {
                    }
                }
            }
            if (buyTime == null || storedBuyTime.getTime() == 0) {
                VisitRecord profile = session.getProfile();
                profile.setBuyTime(timestamp);
                profile.setBuyToken(token);
                saveVtJson(session.getProfile().toJSONObject());
                parameters.setBuyTime(timestamp);
                parameters.setBuyToken(token);
                parameters.setBuyCount(1);
            }
        }
        TimestampRecord params = TrackingSession.InstanceHolder.INSTANCE.getParams();
        String time = String.valueOf(timestamp.getTime());
        if (!TextUtils.isEmpty(time)) {
            params.values.put("", time);
        }
        if (!TextUtils.isEmpty(token)) {
            params.values.put("", token);
        }
    }

    public final synchronized void startSession(InitCallback completion) {
        final TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        if (TextUtils.isEmpty(session.eventId)) {
            session.eventId = "1";
        }
        String screenSize = b0_2.c(context);
        session.screenSize = TextUtils.isEmpty(screenSize) ? "" : screenSize;
        String sdkKey = com.cyvirio.ace.common.config.a_2.b();
        session.sdkKey = TextUtils.isEmpty(sdkKey) ? "" : sdkKey;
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
            session.groupCount = 1;
        }
        logVt();
        session.resetParams();
        synchronized (session) {
            if (TextUtils.isEmpty("0")) {
            }
            session.sessionTs = "0";
        }

        session.setAdTracking(false);
        session.setAdId("");

        Context appContext = context;
        AdIdCallback callback = new AdIdCallback(session, completion);
        AsyncTask.execute(new a0_2(appContext, callback));
    }

    public final void fillInternalParams(JSONObject data) throws JSONException {
        final TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
        JSONObject controlTowerStatus = new JSONObject();
        l_2 status = com.cyvirio.ace.common.config.a_2.a();
        controlTowerStatus.put("isCompletePolicy", status != null ? status.a : Boolean.FALSE);
        l_2 forceStopStatus = com.cyvirio.ace.common.config.a_2.a();
        Boolean forceStop;
        if (forceStopStatus != null) {
            synchronized (forceStopStatus) {
                forceStop = forceStopStatus.c;
            }
        } else {
            forceStop = Boolean.FALSE;
        }
        controlTowerStatus.put("isForceStop", forceStop);
        l_2 referrerStatus = com.cyvirio.ace.common.config.a_2.a();
        controlTowerStatus.put("isInstallReferrerWaitDone", referrerStatus != null ? referrerStatus.b : Boolean.FALSE);
        controlTowerStatus.put("", l_2.d());

        JSONObject sdkStatus = new JSONObject();
        sdkStatus.put("key", com.cyvirio.ace.common.config.a_2.b());
        rlk debugConfig = com.cyvirio.ace.common.config.a_2.a_5;
        sdkStatus.put("isDebug", debugConfig != null ? debugConfig.a_10 : false);
        t_2 privacyConfig = com.cyvirio.ace.common.config.a_2.a_5;
        sdkStatus.put("isEnablePrivacyPolicy", privacyConfig != null ? privacyConfig.c : false);
        rlk gatherConfig = com.cyvirio.ace.common.config.a_2.a_5;
        sdkStatus.put("isGather", gatherConfig != null ? gatherConfig.b_4 : false);
        sdkStatus.put("platform", com.cyvirio.ace.common.config.a_2.a);

        JSONObject statuses = new JSONObject();
        statuses.put("configuration", sdkStatus);
        statuses.put("controlTower", controlTowerStatus);
        data.put("statuses", statuses);

        JSONObject internal = new JSONObject();
        String adTracking;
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
        internal.put("isConnect", c_2.a(context));
        data.put("internal", internal);
        data.put("result", "success");
    }

    public final void saveUpdates(HashMap updates) {
        if (isActive()) {
            synchronized (this) {
                TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
                synchronized (session) {
                    session.groupCount = 0;
                }
            }
        }
        if (updates.containsKey("ac1_willUpdateSt")) {
            TimestampRecord cacheParams = (TimestampRecord) updates.get("ac1_willUpdateSt");
            if (cacheParams != null) {
                d0_2.c(3, "", "save willUpdateSt");
                JSONObject jsonParams = new JSONObject();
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

                TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
                try {
                    d0_2.c(3, session.tag, "saveWithST::json: " + jsonParams.toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    v_2.a_2 editor = session.b().edit();
                    editor.a("", jsonParams.toString());
                    editor.apply();
                } catch (NullPointerException e) {
                    k_2.a(7, session.tag, new x_2(e,
                            String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "")).toString());
                }
            }
        }
        if (updates.containsKey("ac1_willUpdateVt")) {
            VisitRecord updatedProfile = (VisitRecord) updates.get("ac1_willUpdateVt");
            if (updatedProfile != null) {
                d0_2.c(3, "", "save willUpdateVt");
                saveVtJson(updatedProfile.toJSONObject());
            }
        }
    }

    public final void saveInstallReferrer(String referrer) {
        s_2 store = TrackingSession.InstanceHolder.INSTANCE;
        synchronized (store) {
            String value = TextUtils.isEmpty(referrer) ? "" : referrer;
            v_2.a_2 editor = store.b().edit();
            editor.a("_ACE.Received.InstallReferrer", value);
            editor.apply();
        }
    }

    public final String buildGetUrl() {
        g0_2 headerConfig = g0_2.a_2.a;
        String domain;
        synchronized (headerConfig) {
            domain = headerConfig.d;
        }
        Uri.Builder builder = Uri.parse(domain).buildUpon();
        try {
            JSONObject json = TrackingSession.InstanceHolder.INSTANCE.toJson();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                switch (key) {
                    case "":
                        break;
                    default:
                        builder.appendQueryParameter(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            k_2.a(7, "", new x_2(e, "JSONObject to GET URL 과정에 예외 발생").toString());
        }
        return builder.toString();
    }

    public final Boolean isActive() {
        boolean active;
        synchronized (this) {
            TrackingSession session = TrackingSession.InstanceHolder.INSTANCE;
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

    @Override
    public final String toString() {
        try {
            JSONObject json = TrackingSession.InstanceHolder.INSTANCE.toJson();
            return json.toString(2);
        } catch (JSONException e) {
            k_2.a(7, "", new x_2(e, "getParamsToJSONobject().toString() 과정에 예외 발생").toString());
        }
        return super.toString();
    }
}
