/*
 * Holds four timestamp pairs in a sorted map and renders each pair as one string. Each pair is a
 * base value and an optional suffix. Every getter joins them, using "0" for a missing or empty
 * base and skipping a missing or empty suffix. toJson puts the four joined strings under getts,
 * insenginets, referts and startts. The default constructor seeds every base with "0" and every
 * suffix with "".
 */
package app.policy;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimestampRecord {

    /**
     * Every value must be a String, because the getters cast and throw ClassCastException on
     * anything else; the TreeMap also rejects null keys.
     */
    public TreeMap<String, Object> values;

    public TimestampRecord() {
        values = new TreeMap<>();
        values.put("ac1_getTS", "0");
        values.put("ac1_random6GetTS", "");
        values.put("ac1_insenginetTS", "0");
        values.put("ac1_random6InsenginetTS", "");
        values.put("ac1_rTS", "0");
        values.put("ac1_random6RTS", "");
        values.put("ac1_startTS", "0");
        values.put("ac1_random6StartTS", "");
    }

    /**
     * A null source gives an empty map, so every getter then falls back to "0".
     */
    public TimestampRecord(TimestampRecord timestampRecord) {

        values = new TreeMap<>();

        if (timestampRecord != null) {
            values.putAll(((TimestampRecord)timestampRecord).values);
        }
    }

    /**
     * A null map throws NullPointerException, and the entries are taken as given, with no default
     * keys added.
     */
    public TimestampRecord(Map<String, Object> map) {
        values = new TreeMap<String, Object>();
        values.putAll(map);
    }

    public final String getGetTs() {
        if (values.containsKey("ac1_getTS")) {
            return (String)values.get("ac1_getTS");
        } else {
            // An absent key gives null here, which getFullGetTs turns into "0".
            return null;
        }
    }

    public final String getRandomGetTs() {
        if (values.containsKey("ac1_random6GetTS")) {
            return (String)values.get("ac1_random6GetTS");
        } else {
            return null;
        }
    }

    /**
     * With base "42" and suffix "abc123" the result is "42abc123"; with an empty base and an empty
     * suffix it is "0".
     */
    public final String getFullGetTs() {
        StringBuilder builder = new StringBuilder();

        String getTs = getGetTs();
        builder.append(TextUtils.isEmpty(getTs) ? "0" : getTs);

        String randomGetTs = getRandomGetTs();

        if (!TextUtils.isEmpty(randomGetTs)) {
            builder.append(randomGetTs);
        }

        return builder.toString();
    }

    /**
     * Same join rule for the insenginet pair, with the key lookups written inline.
     */
    public final String getInsenginetTs() {
        StringBuilder builder = new StringBuilder();

        String str = values.containsKey("ac1_insenginetTS") ? (String)values.get("ac1_insenginetTS") : null;
        builder.append(TextUtils.isEmpty(str) ? "0" : str);

        String str2 = values.containsKey("ac1_random6InsenginetTS") ? (String)values.get("ac1_random6InsenginetTS") : null;
        if (!TextUtils.isEmpty(str2)) {
            builder.append(str2);
        }

        return builder.toString();
    }

    /**
     * Same join rule for the rTS pair, which toJson reports as referts.
     */
    public final String getReferTs() {
        StringBuilder builder = new StringBuilder();

        String str = values.containsKey("ac1_rTS") ? (String)values.get("ac1_rTS") : null;
        builder.append(TextUtils.isEmpty(str) ? "0" : str);

        String str2 = values.containsKey("ac1_random6RTS") ? (String)values.get("ac1_random6RTS") : null;
        if (!TextUtils.isEmpty(str2)) {
            builder.append(str2);
        }

        return builder.toString();
    }

    public final String getStartTs() {
        StringBuilder builder = new StringBuilder();

        String str = values.containsKey("ac1_startTS") ? (String)values.get("ac1_startTS") : null;
        builder.append(TextUtils.isEmpty(str) ? "0" : str);

        String str2 = values.containsKey("ac1_random6StartTS") ? (String)values.get("ac1_random6StartTS") : null;
        if (!TextUtils.isEmpty(str2)) {
            builder.append(str2);
        }

        return builder.toString();
    }

    /**
     * Every field is always present, because each getter returns at least "0".
     */
    public final JSONObject toJson() throws JSONException {

        String fullGetTs = getFullGetTs();
        String engineTs = getInsenginetTs();
        String ts3 = getReferTs();
        String ts4 = getStartTs();

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("getts", fullGetTs);
        jSONObject.put("insenginets", engineTs);
        jSONObject.put("referts", ts3);
        jSONObject.put("startts", ts4);

        return jSONObject;
    }
}
