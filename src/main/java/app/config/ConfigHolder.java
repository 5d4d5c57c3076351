/*
 * Plain holder for settings fields. getKey replaces a null or empty key with an empty string and
 * stores it back, so it never returns null.
 */
package app.config;

import android.text.TextUtils;

final public class ConfigHolder {

    public Integer          number;
    public String           key;
    public String           region;
    public String           locale;
    public String           prefix;
    public String           suffix;

    public final String getKey() {
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        return key;
    }

}
