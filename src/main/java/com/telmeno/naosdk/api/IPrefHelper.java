/*
 * Abstract settings store keyed by string, with getters and setters for string, boolean, int,
 * double and long values. Each getter takes a default value from the caller, and contains tests
 * whether a key is present. The ForKey boolean pair addresses a value by a key plus a sub-key, and
 * the storage itself is left to the implementation.
 */
package com.telmeno.naosdk.api;

/**
 * Preference store the engine reads and writes its settings through.
 */
public abstract class IPrefHelper {
    public abstract String getPreferenceString(String key, String defaultValue);

    public abstract void setPreferenceString(String key, String value);

    public abstract boolean getPreferenceBool(String key, boolean defaultValue);

    public abstract void setPreferenceBool(String key, boolean value);

    /**
     * The value is named by two strings, key and subKey; how they combine into one entry is up to
     * the implementation.
     */
    public abstract boolean getPreferenceBoolForKey(String key, String subKey, boolean defaultValue);

    public abstract void setPreferenceBoolForKey(String key, String subKey, boolean value);

    public abstract int getPreferenceInt(String key, int defaultValue);

    public abstract void setPreferenceInt(String key, int value);

    public abstract double getPreferenceDouble(String key, double defaultValue);

    public abstract void setPreferenceDouble(String key, double value);

    public abstract boolean contains(String key);

    public abstract long getPreferenceLong(String key, long defaultValue);

    public abstract void setPreferenceLong(String key, long value);
}
