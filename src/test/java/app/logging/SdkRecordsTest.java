/*
 * Checks the SDK's record classes. Error exceptions must report their kind and keep code, name and
 * sub-code under separate keys, and settings must expose their values under their companion or
 * holder key names. JsonStore must append values under a key that was first stored with no value.
 */
package app.logging;

import static org.junit.Assert.assertEquals;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;

/** The SDK's error and setting records: kind and values under their own keys. */
public class SdkRecordsTest {

    @Test
    public void errorCarriesCodeNameAndSubCode() {
        // Code 12, error SDK_BUSY and sub-code 3; the name is expected in the map as the enum's
        // name string.
        SubcodedErrorException error = new SubcodedErrorException(12, InternalErrorCode.SDK_BUSY, 3);
        assertEquals(FieldTypes.ErrorCode.CODE_NAME_SUBCODE, error.getSettingsKind());
        Map<String, Object> params = error.getParams();
        // three keys: code, name and sub-code do not overwrite one another
        assertEquals(3, params.size());
        // Values are compared as a set because the keys are not asserted; the size check above
        // catches keys that overwrite one another.
        assertEquals(new HashSet<>(Arrays.asList(12, "SDK_BUSY", 3)), new HashSet<>(params.values()));

        ErrorCodeException plain = new ErrorCodeException(7, InternalErrorCode.ENDPOINT_ERROR);
        assertEquals(FieldTypes.ErrorCode.CODE_NAME, plain.getSettingsKind());
        assertEquals(new HashSet<>(Arrays.asList(7, "ENDPOINT_ERROR")), new HashSet<>(plain.getParams().values()));
    }

    @Test
    public void settingsCarryTheirValues() {
        assertEquals(Integer.valueOf(5), new IntSetting(5).getParams().get(IntSetting.Companion.getIntKeyName()));
        // getNumbers is a separate map from getParams: here it holds -1 while getParams stays
        // empty.
        assertEquals(-1, new NegativeOneSetting().getNumbers().get(NegativeOneSetting.Companion.getKeyName()));
        assertEquals(1, new DefaultSettings().getNumbers().get(DefaultSettings.Holder.getKeyName()));
        // a record with no values of its own
        assertEquals(0, new NegativeOneSetting().getParams().size());
    }

    @Test
    public void valuesAppendUnderAKeyFirstStoredWithoutValues() {
        JSONObject json = new JSONObject();
        JsonStore store = new JsonStore(json);
        // Only toString is overridden, giving the name "events", which is the key read back from
        // the JSON object.
        JsonKey key = new JsonKey() {
            @Override
            public String toString() {
                return "events";
            }
        };
        // A null value is stored first; appending two values then gives a JSON array of exactly
        // those two, so the null left no element behind.
        store.putIfAbsent(key, null);
        store.appendValues(key, new Object[] {"opened", 2});
        assertEquals("[\"opened\",2]", json.opt("events").toString());
    }
}
