/*
 * Holds process-wide tracking session state in one singleton and turns it into a JSONObject
 * through toJson, which overrides JsonStorable's. Tasks read and write its public fields directly.
 * The TimestampRecord (params) and PageInfo (profile) are created lazily by getParams and
 * getProfile. loadProfile reads a stored profile from preferences and merges it into the current
 * one. ensureBuyTime then adds the current time and a random six-digit code when the stored pc
 * stamp is missing, non-numeric or zero. mergeParams and mergeProfile refill an existing record
 * with the non-empty values of the given one. Only setAdId, setAdTracking and getInstallReferrer
 * are synchronized.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.ErrorInfo;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.JsonStorable;
import com.cyvirio.android.acetm.common.internal.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingSession extends JsonStorable {
    /**
     * Tag for the ASSERT-level logs that loadProfile writes when loading fails.
     */
    public final String tag = TrackingSession.class.getSimpleName();

    public static final class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialised; class initialisation makes this a
         * single instance per class loader.
         */
        public static final TrackingSession INSTANCE = new TrackingSession();
    }

    /**
     * Set through setAdId, which turns null or empty into an empty string; serialised as adid.
     */
    public String adId;

    public String mediaId;

    public String pageId;

    public String unitId;

    public String secretKey;

    public String eventKey;

    /**
     * Product event string set by PurchaseTask for type 102 and blanked by its doneWork;
     * serialised as ll.
     */
    public String locationInfo;

    /**
     * Order number and payment method are set by PurchaseTask for type 102, blanked by its
     * doneWork, and serialised as onum and pay.
     */
    public String orderNumber;

    public String paymentMethod;

    /**
     * Emptied by ClickTask.finishWork; serialised as src.
     */
    public String sourceName;

    public String groupKey;

    public String referrer;

    public String keyName;

    public String installId;

    /**
     * Reset to an empty string by PurchaseTask.doneWork.
     */
    public String nameField;

    public String jobId;

    /**
     * Emptied by ClickTask.finishWork.
     */
    public String lastLabel;

    public String eventId;

    /**
     * Holds "1" or "0" once setAdTracking has run; serialised as adeld.
     */
    public String adTracking;

    public String sessionId;

    public String url;

    public String xValue;

    public String yValue;

    public String zValue;

    /**
     * Created by getParams, mergeParams or resetParams; read it through getParams so a missing
     * record is created first.
     */
    public TimestampRecord params;

    /**
     * Created by getProfile or mergeProfile; ensureBuyTime does nothing while it is null.
     */
    public PageInfo profile;

    public String hashValue;

    public Integer eventCount;

    public Integer adLevel;
    public Integer eventLevel;
    public Integer groupCount;
    public Integer visitCount;
    public Integer pageCount;
    public String extraUrl;

    public String patch;
    public String defaultValue;
    public String currentPage;
    public String previousPage;
    public String sessionTs;
    public String screenSize;
    public String extraInfo;
    public String pageSequence;
    public String actionKey;
    public String searchKeyword;
    public String productName;
    public String productCategory;
    public String productPrice;
    public Integer viewCount;
    public Integer actionCount;
    public Integer requestCount;

    @Override
    public final JSONObject toJson() throws JSONException {
        // Each call builds a new JSONObject. JSONObject.put with a null value removes the key, so
        // unset fields are simply absent from the result.
        JSONObject result = new JSONObject();
        result.put("adeld", this.adTracking);
        result.put("adid", this.adId);
        result.put("", this.visitCount);
        result.put("", this.eventKey);
        result.put("", this.eventId);
        result.put("", this.groupKey);
        result.put("", this.hashValue);
        result.put("", this.installId);
        result.put("", this.jobId);
        result.put("", this.keyName);
        result.put("", this.lastLabel);
        result.put("", null);
        result.put("ll", this.locationInfo);
        result.put("logsource", this.schemaVersion);
        result.put("", this.nameField);
        result.put("mid", this.mediaId);
        result.put("", this.pageId);
        result.put("onum", this.orderNumber);
        result.put("patch", this.patch);
        result.put("pay", this.paymentMethod);
        result.put("", this.sessionId);
        result.put("", null);
        result.put("", this.pageCount);
        result.put("ref", this.referrer);
        result.put("", this.unitId);
        result.put("skey", this.secretKey);
        result.put("src", this.sourceName);
        {
            // getParams is used instead of the field so that a missing record is created before
            // its timestamps are read.
            final TimestampRecord params = getParams();
            String getTS = params.getStartTs();
            String randomGetTS = params.getFullGetTs();
            String referTS = params.getReferTs();
            String insengineTS = params.getInsenginetTs();
            result.put("", String.format(Locale.getDefault(),
                    "", insengineTS, getTS, referTS, randomGetTS));
        }

        result.put("", xValue);
        result.put("", yValue);
        result.put("", zValue);

        // 국가별 시차
        Date date = new Date();
        TimeZone timeZone = TimeZone.getDefault();
        // The zone offset, including daylight saving, in whole hours truncated toward zero, is
        // subtracted from 29 and wrapped once above 24. For example, UTC+9 gives 20, UTC-5 gives
        // 34 and then 10, and UTC+0 gives 5.
        int offset = 29 - timeZone.getOffset(date.getTime()) / (1000 * 60 * 60);
        if (offset > 24) offset -= 24;
        String timeZoneOfCountry = String.valueOf(offset);
        result.put("", timeZoneOfCountry);

        result.put("", adLevel);
        result.put("", eventLevel);
        result.put("", eventCount);
        result.put("url", url);
        result.put("", extraUrl);
        result.put("", groupCount);
        {
            // getProfile guarantees a non-null profile. The visitCount local shadows the field of
            // the same name.
            PageInfo profile = getProfile();
            final String visitToken = profile.getVisitToken();
            final int visitCount = profile.getVisitCount();
            final String buyTimeToken = profile.getBuyTimeToken();
            final int buyCount = profile.getBuyCount();
            final String pcStampToken = profile.getPcStampToken();
            result.put("", String.format(Locale.getDefault(),
                    "", visitToken, visitCount, buyTimeToken, buyCount, pcStampToken));
        }
        return result;
    }

    public final PageInfo loadProfile() {
        try {
            // The raw cast throws ClassCastException if the stored JSON is not a Map, and that
            // exception is not caught here. A null or empty map leaves the current profile as it
            // is.
            Map map = (Map) JsonHelper.convertJson(JsonHelper.loadJsonPref(getPreferences(), ""));
            if (map != null && map.size() > 0) {
                PageInfo profile = new PageInfo(map);
                mergeProfile(profile);
                // Runs only after a successful merge, so the buy time check sees the loaded stamp.
                ensureBuyTime();
            }
        } catch (JSONException e) {
            AsyncLogger.logMessage(Log.ASSERT, tag, new ErrorInfo(e, String.format(Locale.getDefault(),
                    "저장된 %s 값을 불러오는 과정에 예외 발생", ""))
                    .toString());
        } catch (NullPointerException e) {
            AsyncLogger.logMessage(Log.ASSERT, tag, new ErrorInfo(e, String.format(Locale.getDefault(),
                    "저장된 %s 값을 불러오는 과정에 예외 발생", ""))
                    .toString());
        }
        // Returns through getProfile, so callers get a profile even when nothing was stored or
        // loading failed.
        return getProfile();
    }

    /**
     * Stores a new pc stamp when the stored one is missing or not a valid time.
     */
    public final void ensureBuyTime() {
        if (profile == null) {
            return;
        }
        String buyTime = profile.getPcStamp();
        Date buyDate = null;
        if (!TextUtils.isEmpty(buyTime)) {
            try {
                buyDate = new Date(Long.parseLong(buyTime));
            } catch (NumberFormatException e) {
                // left null when the stored value is not a number
            }
        }

        // A zero time counts as missing; for example, a stored "0" parses to Date(0) and is
        // replaced with the current time in milliseconds.
        if (buyDate == null || buyDate.getTime() == 0) {
            String tsDate = String.valueOf(new Date().getTime());
            if (!TextUtils.isEmpty(tsDate)) {
                profile.values.put("", tsDate);
            }
            // A new random code is stored together with each new stamp.
            String randomSuffix = SdkUtils.randomSixDigitCode();
            if (!TextUtils.isEmpty(randomSuffix)) {
                profile.values.put("", randomSuffix);
            }
        }
    }

    public final void mergeParams(TimestampRecord params) {
        // With no current record, a new TimestampRecord is built from the argument. Otherwise the
        // existing object is kept and refilled, so earlier references from getParams see the new
        // values.
        if (this.params == null) {
            this.params = new TimestampRecord(params);
        } else {
            // Clearing first means any key that is empty or missing in the argument disappears
            // from the current record. In this branch a null argument throws NullPointerException
            // at getGetTs.
            this.params.values.clear();
            String getTS = params.getGetTs();
            if (!TextUtils.isEmpty(getTS)) {
                this.params.values.put("", getTS);
            }
            String randomGetTs = params.getRandomGetTs();
            if (!TextUtils.isEmpty(randomGetTs)) {
                this.params.values.put("", randomGetTs);
            }
            // The insenginet timestamp is read straight from the values map; a non-String value
            // there throws ClassCastException.
            String insengineTS = params.values.containsKey("ac1_insenginetTS")
                    ? (String) params.values.get("ac1_insenginetTS") : null;
            if (!TextUtils.isEmpty(insengineTS)) {
                this.params.values.put("ac1_insenginetTS", insengineTS);
            }
            String referTS = params.values.containsKey("") ? (String) params.values.get("") : null;
            if (!TextUtils.isEmpty(referTS)) {
                this.params.values.put("", referTS);
            }
            String leavePageTS = params.values.containsKey("") ? (String) params.values.get("") : null;
            if (!TextUtils.isEmpty(leavePageTS)) {
                this.params.values.put("", leavePageTS);
            }
            String storeUseTS = params.values.containsKey("") ? (String) params.values.get("") : null;
            if (!TextUtils.isEmpty(storeUseTS)) {
                this.params.values.put("", storeUseTS);
            }
            String logoClickTS = params.values.containsKey("") ? (String) params.values.get("") : null;
            if (!TextUtils.isEmpty(logoClickTS)) {
                this.params.values.put("", logoClickTS);
            }
            String imgClickTS = params.values.containsKey("") ? (String) params.values.get("") : null;
            if (!TextUtils.isEmpty(imgClickTS)) {
                this.params.values.put("", imgClickTS);
            }
        }
    }

    public final void mergeProfile(PageInfo profile) {
        // Like mergeParams: a new PageInfo when none exists, otherwise the existing one is cleared
        // and refilled.
        if (this.profile == null) {
            this.profile = new PageInfo(profile);
        } else {
            this.profile.values.clear();
            final String profileTS = profile.getVTS();
            if (!TextUtils.isEmpty(profileTS)) {
                this.profile.values.put("", profileTS);
            }
            String visitToken = profile.values.containsKey("") ? (String) profile.values.get("") : null;
            if (!TextUtils.isEmpty(visitToken)) {
                this.profile.values.put("", visitToken);
            }
            // Visit count, buy time token and buy count are copied without the empty check, so a
            // zero count or a null token overwrites too.
            this.profile.setVisitCount(profile.getVisitCount());
            // buyTimeTS
            String buyTimeTS = profile.getBuyTimeTS();
            if (!TextUtils.isEmpty(buyTimeTS)) {
                this.profile.values.put("ac1_buyTimeTS", buyTimeTS);
            }
            this.profile.setBuyTimeToken(profile.values.containsKey("")
                    ? (String) profile.values.get("") : null);
            this.profile.setBuyCount(profile.getBuyCount());
            String pcStamp = profile.getPcStamp();
            if (!TextUtils.isEmpty(pcStamp)) {
                this.profile.values.put("", pcStamp);
            }
            String pcStampToken = profile.values.containsKey("") ? (String) profile.values.get("") : null;
            if (!TextUtils.isEmpty(pcStampToken)) {
                this.profile.values.put("", pcStampToken);
            }
        }
    }

    public final TimestampRecord getParams() {
        // Not synchronized, so concurrent first calls may each create a record and the last one
        // wins.
        if (params == null) {
            params = new TimestampRecord();
        }
        return params;
    }

    /**
     * Starts the session's timestamps again from their defaults.
     */
    public final void resetParams() {
        // Replaces the object instead of clearing it, so references obtained earlier from
        // getParams keep the old values.
        params = new TimestampRecord();
    }

    public final PageInfo getProfile() {
        // Lazily creates an empty PageInfo, so ClickTask, PurchaseTask and toJson never receive
        // null from here.
        if (profile == null) {
            profile = new PageInfo();
        }
        return profile;
    }

    /**
     * sets the ad id, or an empty string when none is given
     *
     * @param adid ad id
     */
    public final synchronized void setAdId(String adid) {
        if (TextUtils.isEmpty(adid)) {
            adid = "";
        }
        adId = adid;
    }

    /**
     * Sets the adtracking flag to "1" or "0".
     *
     * @param enabled whether ad tracking is enabled
     */
    public final synchronized void setAdTracking(boolean enabled) {
        adTracking = enabled ? "1" : "0";
    }

    /**
     * Returns the stored install referrer.
     *
     * @return install referrer, or null when none is stored
     */
    public final synchronized String getInstallReferrer() throws ClassCastException {
        // A NullPointerException during the lookup returns null; the declared ClassCastException
        // is not caught.
        try {
            return getPreferences().getString("_ACE.Received.InstallReferrer", null);
        } catch (NullPointerException e) {
            return null;
        }
    }
}
