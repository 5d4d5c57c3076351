/*
 * Static writer and reader for the private preferences file pref_hid_setting, opened with mode 0
 * through MyApplication.appContext. That context must already be set before either method is
 * called.
 */
package app.ui;

import android.content.SharedPreferences;

import com.fenletia.officealive.my.MyApplication;

public final class HidSettings {
    public static void setTwistAndGo(boolean isEnabled) {
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("pref_hid_setting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_twist_and_go", isEnabled);
        editor.apply();
        editor.commit();
    }


    /**
     * Returns 0 when no opening mode has been stored.
     */
    public static int getOpeningMode() {
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("pref_hid_setting", 0);
        return prefs.getInt("key_opening_mode", 0);
    }
}
