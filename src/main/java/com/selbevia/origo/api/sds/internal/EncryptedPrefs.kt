/*
 * Gives Java and Kotlin callers static typed accessors over one encrypted SharedPreferences file.
 * Every call goes through the lazily built prefs, so the first call anywhere pays for key and file
 * setup and needs MyApplication.appContext set by then. Writes use apply(), so later reads see
 * them at once while the disk write happens asynchronously.
 */
package com.selbevia.origo.api.sds.internal

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.fenletia.officealive.my.MyApplication

/**
 * The SDK's settings store: values kept in encrypted shared preferences under a keystore master key,
 * opened on first use with the application's context.
 */
object EncryptedPrefs {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls build the store once; if
     * creation throws, the next access tries again.
     */
    private val prefs: SharedPreferences by lazy {
        val context = MyApplication.appContext
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        // The file is named after this class's fully qualified name, so moving or renaming the
        // class opens a different, empty store.
        EncryptedSharedPreferences.create(
            context, EncryptedPrefs::class.java.name, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /** A null value removes the key. */
    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * JvmOverloads also gives Java a one-argument form that returns null for an absent key.
     */
    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * A missing key reads as false.
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    /** Value first, key second. */
    @JvmStatic
    fun putInt(value: Int, key: String) = prefs.edit().putInt(key, value).apply()

    /** Default first, key second. */
    @JvmStatic
    fun getInt(defaultValue: Int, key: String): Int = prefs.getInt(key, defaultValue)

    @JvmStatic
    fun putStringSet(key: String, values: Set<String>?) = prefs.edit().putStringSet(key, values).apply()

    /**
     * Null when the key is absent; by the SharedPreferences contract the returned set must not be
     * modified.
     */
    @JvmStatic
    fun getStringSet(key: String): Set<String>? = prefs.getStringSet(key, null)

    @JvmStatic
    fun remove(key: String) = prefs.edit().remove(key).apply()

    @JvmStatic
    fun contains(key: String): Boolean = prefs.contains(key)
}
