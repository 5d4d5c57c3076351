/*
 * Holds visit, purchase and pc-stamp values in a sorted map whose keys all carry the ac1_ prefix,
 * and turns them into JSON. Each timestamp is a string paired with a separate random suffix
 * string; the token getters join the two, defaulting the timestamp to 0 and omitting an empty
 * suffix. The no-arg constructor seeds all eight keys, while the copy constructors take only the
 * keys their source has, so getters and toJSONObject fall back to defaults for absent ones.
 * toJSONObject emits the full prefixed set and toSummaryJson a five-field form built from the
 * tokens and counts.
 */
package app.policy;

import android.text.TextUtils;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageInfo {

    // return값의 프로퍼티 명칭
    private static final String vTS = "vTS";
    private static final String random6VTS = "random6VTS";

    private static final String buyTimeTS = "buyTimeTS";
    private static final String random6BuyTimeTS = "random6BuyTimeTS";
    private static final String visitCount = "visitCount";
    private static final String buyCount = "buyCount";
    private static final String pcStamp = "pcStamp";
    private static final String random6pcStamp = "random6pcStamp";

    /**
     * Prepended to every key, not only the visit count; toJSONObject keeps it in its output keys
     * while toSummaryJson drops it.
     */
    private static final String visitCountPrefix = "ac1_";

    /**
     * Timestamps and suffixes are stored as Strings and counts as Integers; the getters cast to
     * those types, so another type under one of these keys throws ClassCastException on read.
     */
    public TreeMap<String, Object> values;

    /**
     * Copies the entries without seeding defaults; a null map or a null key throws
     * NullPointerException, since TreeMap rejects null keys under natural ordering.
     */
    public PageInfo(Map<String, Object> values) {
        this.values = new TreeMap<>();
        this.values.putAll(values);
    }

    /**
     * A null source yields an empty map, not the seeded defaults of the no-arg constructor.
     */
    public PageInfo(PageInfo vi) {
        this.values = new TreeMap<>();
        if(vi != null)
            this.values.putAll(vi.values);
    }

    public PageInfo() {
        this.values = new TreeMap<>();
        // Timestamps start as the string 0, suffixes as empty strings and counts as Integer 0.
        values.put(visitCountPrefix + vTS, "0");
        values.put(visitCountPrefix + random6VTS, "");

        values.put(visitCountPrefix + visitCount, 0);
        values.put(visitCountPrefix + buyTimeTS, "0");

        values.put(visitCountPrefix + random6BuyTimeTS, "");
        values.put(visitCountPrefix + buyCount, 0);
        values.put(visitCountPrefix + pcStamp, "0");

        values.put(visitCountPrefix + random6pcStamp, "");
    }

    public final void setBuyCount(Integer buyCount) {
        // Negative counts are clamped, so -3 is stored as 0; a null argument throws
        // NullPointerException on unboxing.
        if (buyCount < 0) {
            buyCount = 0;
        }
        values.put(visitCountPrefix + PageInfo.buyCount, buyCount);
    }

    public final void setBuyTime(Date date) {
        // Stores epoch milliseconds as a decimal string, so 1000 ms is stored as 1000; a null date
        // throws NullPointerException.
        String ts = String.valueOf(date.getTime());
        if(!TextUtils.isEmpty(ts)){
            values.put(visitCountPrefix + buyTimeTS, ts);
        }
    }

    public final void setVisitCount(Integer value2) {
        // Capped at 11, so 15 is stored as 11; values below zero are stored unchanged.
        if (value2 > 11) {
            value2 = 11;
        }
        values.put(visitCountPrefix + visitCount, value2);
    }

    /**
     * Returns null when the key is absent, as with a copied map that lacks it.
     */
    public final String getBuyTimeTS() {
        String value = null;
        if (values.containsKey(visitCountPrefix + buyTimeTS)) {
            value = (String) values.get(visitCountPrefix + buyTimeTS);
        }
        return value;
    }

    public final String getVTS() {
        String value = null;
        if (values.containsKey(visitCountPrefix + vTS)) {
            value = (String) values.get(visitCountPrefix + vTS);
        }
        return value;
    }

    public final String getPcStamp() {
        String value = null;
        if (values.containsKey(visitCountPrefix + pcStamp)) {
            value = (String) values.get(visitCountPrefix + pcStamp);
        }
        return value;
    }

    /**
     * An absent key and a null value both read as 0.
     */
    public final int getVisitCount() {
        int value = 0;

        if (values.containsKey(visitCountPrefix + visitCount)) {
            Integer integer = (Integer) values.get(visitCountPrefix + visitCount);
            if (integer != null)
                value = integer;
        }
        return value;
    }

    public final int getBuyCount() {
        int value = 0;

        if (values.containsKey(visitCountPrefix + buyCount)) {
            Integer integer = (Integer) values.get(visitCountPrefix + buyCount);
            if (integer != null)
                value = integer;
        }
        return value;
    }

    /**
     * Joins the buy timestamp and its random suffix: timestamp 1234 with suffix 567890 gives
     * 1234567890, and a freshly built instance gives 0.
     */
    public final String getBuyTimeToken() {
        StringBuilder sb = new StringBuilder();
        String buyTime = getBuyTimeTS();
        sb.append(TextUtils.isEmpty(buyTime) ? "0" : buyTime);

        String random6BuyTime = null;
        if (values.containsKey(visitCountPrefix + random6BuyTimeTS)) {
            random6BuyTime = (String) values.get(visitCountPrefix + random6BuyTimeTS);
        }
        if (!TextUtils.isEmpty(random6BuyTime)) {
            sb.append(random6BuyTime);
        }

        return sb.toString();
    }

    public final String getPcStampToken() {
        StringBuilder sb = new StringBuilder();
        String pcStamp = getPcStamp();
        sb.append(TextUtils.isEmpty(pcStamp) ? "0" : pcStamp);

        String random6pcStampTemp = null;
        if (values.containsKey(visitCountPrefix + random6pcStamp)) {
            random6pcStampTemp = (String) values.get(visitCountPrefix + random6pcStamp);
        }
        if (!TextUtils.isEmpty(random6pcStampTemp)) {
            sb.append(random6pcStampTemp);
        }
        return sb.toString();
    }

    /**
     * Follows the same joining rule for the visit timestamp, so vTS 42 with no suffix gives 42.
     */
    public final String getVisitToken() {
        StringBuilder sb = new StringBuilder();
        String vts = getVTS();
        sb.append(TextUtils.isEmpty(vts) ? "0" : vts);

        String randomVTS = null;
        if (values.containsKey(visitCountPrefix + random6VTS)) {
            randomVTS = (String) values.get(visitCountPrefix + random6VTS);
        }
        if (!TextUtils.isEmpty(randomVTS)) {
            sb.append(randomVTS);
        }
        return sb.toString();
    }

    /**
     * Sets only the random suffix part of the buy-time token, not the timestamp; null or empty
     * input leaves the stored suffix unchanged.
     */
    public final void setBuyTimeToken(String _token) {
        if (!TextUtils.isEmpty(_token)) {
            values.put(visitCountPrefix + random6BuyTimeTS, _token);
        }
    }

    /**
     * Always emits all eight prefixed keys, filling absent ones with the constructor defaults; a
     * JSONException is printed and the object built so far is returned.
     */
    public final JSONObject toJSONObject() {
        JSONObject value = new JSONObject();
        try {

            if (values.containsKey(visitCountPrefix + PageInfo.vTS)) {
                value.put(visitCountPrefix + PageInfo.vTS, values.get(visitCountPrefix + PageInfo.vTS));
            } else {
                value.put(visitCountPrefix + PageInfo.vTS, "0");
            }
            if (values.containsKey(visitCountPrefix + PageInfo.random6VTS)) {
                value.put(visitCountPrefix + PageInfo.random6VTS, values.get(visitCountPrefix + PageInfo.random6VTS));
            } else {
                value.put(visitCountPrefix + PageInfo.random6VTS, "");
            }

            if (values.containsKey(visitCountPrefix + PageInfo.visitCount)) {
                value.put(visitCountPrefix + PageInfo.visitCount, values.get(visitCountPrefix + PageInfo.visitCount));
            } else {
                value.put(visitCountPrefix + PageInfo.visitCount, 0);
            }
            if (values.containsKey(visitCountPrefix + PageInfo.buyTimeTS)) {
                value.put(visitCountPrefix + PageInfo.buyTimeTS, values.get(visitCountPrefix + PageInfo.buyTimeTS));
            } else {
                value.put(visitCountPrefix + PageInfo.buyTimeTS, "0");
            }
            if (values.containsKey(visitCountPrefix + PageInfo.random6BuyTimeTS)) {
                value.put(visitCountPrefix + PageInfo.random6BuyTimeTS, values.get(visitCountPrefix + PageInfo.random6BuyTimeTS));
            } else {
                value.put(visitCountPrefix + PageInfo.random6BuyTimeTS, "");
            }
            if (values.containsKey(visitCountPrefix + PageInfo.buyCount)) {
                value.put(visitCountPrefix + PageInfo.buyCount, values.get(visitCountPrefix + PageInfo.buyCount));
            } else {
                value.put(visitCountPrefix + PageInfo.buyCount, 0);
            }
            if (values.containsKey(visitCountPrefix + PageInfo.pcStamp)) {
                value.put(visitCountPrefix + PageInfo.pcStamp, values.get(visitCountPrefix + PageInfo.pcStamp));
            } else {
                value.put(visitCountPrefix + PageInfo.pcStamp, "0");
            }
            if (values.containsKey(visitCountPrefix + PageInfo.random6pcStamp)) {
                value.put(visitCountPrefix + PageInfo.random6pcStamp, values.get(visitCountPrefix + PageInfo.random6pcStamp));
            } else {
                value.put(visitCountPrefix + PageInfo.random6pcStamp, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Uses unprefixed keys and joined tokens instead of raw timestamps, so vts, buyTimeTS and
     * pcStamp here each hold timestamp plus suffix.
     */
    public final JSONObject toSummaryJson() throws JSONException {
        String token = getVisitToken();
        int vc = getVisitCount();
        String bt = getBuyTimeToken();
        int bc = getBuyCount();
        String pc = getPcStampToken();

        JSONObject json = new JSONObject();
        json.put("vts", token);
        json.put("visitCount", vc);
        json.put("buyTimeTS", bt);
        json.put("buyCount", bc);
        json.put("pcStamp", pc);

        return json;
    }
}
