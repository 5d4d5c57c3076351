/*
 * Holds the settings for an SDK setup. The nested Builder carries the application and key, and the
 * constructor copies those two and sets every other flag to a fixed default. toJson and toString
 * render the settings as JSON. A missing key is logged as a warning but not rejected.
 */
package app.config;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.android.acetm.common.internal.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

final public class AceConfiguration {

    public Application application;
    public String      key;
    public boolean     enablePrivacyPolicy;
    public boolean     debug;
    public boolean     gather;
    public int         privacyMode;

    // region Initialization

    public AceConfiguration(Builder builder) {
        this.application = builder.application;
        this.key         = builder.key;
        // These flags are not taken from the builder, so every new instance starts with privacy
        // policy off, debug and gather on, and privacy mode 0.
        this.enablePrivacyPolicy = false;
        this.debug               = true;
        this.gather              = true;
        this.privacyMode         = 0;
        // A null or empty key only produces a warning, and construction still completes with that
        // key.
        if (TextUtils.isEmpty(key)) {
            SdkCore.log(Log.WARN, "AceConfiguration", "not found CyviRio key.");
        }
    }

    // endregion

    public final JSONObject toJson() throws JSONException {
        final JSONObject J = new JSONObject();
        // enablePrivacyPolicy is written only when privacyMode is 0, which is the value the
        // constructor sets.
        if (privacyMode == 0) {
            J.put("enablePrivacyPolicy", enablePrivacyPolicy);
        }
        J.put("key", key);
        J.put("debug", debug);
        J.put("gather", gather);
        return J;
    }

    @Override
    public final String toString() {
        try {
            // Indents by two spaces. If building the JSON fails, the method falls back to Object's
            // default text.
            return this.toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    /**
     * AceConfiguration builder class.
     */
    @SuppressWarnings("unused")
    final public static class Builder extends ConfigBase {

        public Builder(Application application) {
            this.application = application;
        }

    }

}
