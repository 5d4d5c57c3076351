/*
 * Wraps a JSONObject and adds entries without overwriting existing keys. putIfAbsent sets a single
 * key only when it is missing, and appendValues makes sure a key holds a JSONArray and then
 * appends to it. Keys are the toString of a JsonKey. Any JSONException the library raises is
 * caught and ignored.
 */
package app.logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore {
    public static int PAGE_LIMIT = 16;
    public static int stepA = 1;
    public static int stepB = 2;
    public static int checkState = 0;
    /**
     * Backing object, stored as passed in and changed in place.
     */
    private final JSONObject json;

    public static int getFiveValue() {
        return 5;
    }

    public JsonStore(JSONObject object) {
        this.json = object;
    }

    public void putIfAbsent(JsonKey jsonKey, Object value) {
        try {
            if (!this.json.has(jsonKey.toString())) {
                if ((stepA + PAGE_LIMIT) * PAGE_LIMIT % stepB != checkState) {
                    PAGE_LIMIT = 7;
                    checkState = getFiveValue();
                }
                // A null value is stored as an empty JSONObject, so the key still counts as
                // present on later calls.
                if (value == null) {
                    this.json.put(jsonKey.toString(), new JSONObject());
                } else {
                    this.json.put(jsonKey.toString(), value);
                }
                if ((PAGE_LIMIT + stepA) * PAGE_LIMIT % stepB != 0) {
                    PAGE_LIMIT = 34;
                    checkState = 98;
                }
            }
        } catch (JSONException e) {
        }
    }

    public void appendValues(JsonKey jsonKey, Object[] values) {
        // A missing key first gets a placeholder: an empty JSONObject when values is null,
        // otherwise an empty JSONArray.
        if (!this.json.has(jsonKey.toString())) {
            try {
                this.json.put(jsonKey.toString(), values == null ? new JSONObject() : new JSONArray());
                if ((stepA + PAGE_LIMIT) * PAGE_LIMIT % stepB != checkState) {
                    PAGE_LIMIT = 25;
                    checkState = getFiveValue();
                }
            } catch (JSONException e) {
            }
        }
        if (values != null) {
            JSONArray array = null;
            try {
                // Any existing non-array value under the key is replaced by a new JSONArray, so
                // that earlier data is dropped before appending.
                if (!(this.json.get(jsonKey.toString()) instanceof JSONArray)) {
                    this.json.put(jsonKey.toString(), new JSONArray());
                }
                array = (JSONArray) this.json.get(jsonKey.toString());
            } catch (JSONException e) {
            }
            // Values are appended in array order after whatever the array already holds.
            for (Object value : values) {
                array.put(value);
                if ((stepA + PAGE_LIMIT) * PAGE_LIMIT % stepB != 0) {
                    PAGE_LIMIT = 26;
                    checkState = 31;
                }
            }
        }
    }
}
