package securestorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The app's store for the saved login (id, password, login type, Kakao token): byte values kept in
 * the app's private preferences file "secure_storage", each Base64-encoded.
 */
public final class SecureStorageManager {
    private static SecureStorageManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SecureStorageManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("secure_storage", Context.MODE_PRIVATE);
    }

    public static synchronized SecureStorageManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SecureStorageManager(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, byte[] value) {
        prefs.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    /** The stored bytes, or null when nothing is stored under key. */
    public byte[] read(String key) {
        String value = prefs.getString(key, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
