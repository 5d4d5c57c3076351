/*
 * Wraps the Android SharedPreferences held in delegate and passes most reads, edits and listener
 * calls straight through to it. Strings are written and read back unchanged, but getString deletes
 * any stored value that ends in '=' and returns the default instead. The typed getters treat a
 * ClassCastException, which means the key holds another type, as bad data: they remove the key and
 * return the default. Each edit goes through an EncryptedEditor that wraps a fresh delegate
 * editor, so each change is its own batch until commit or apply.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class EncryptedSharedPreferences2 implements
        SharedPreferences {
    public final static String TAG = EncryptedSharedPreferences2.class.getSimpleName();

    /**
     * Holder idiom: the JVM creates INSTANCE the first time this nested class is used, and class
     * initialization runs only once.
     */
    public final static class EncryptedPreferencesHolder {
        public final static EncryptedSharedPreferences2 INSTANCE = new EncryptedSharedPreferences2();
    }

    /**
     * The backing store. The constructor leaves it null, so it must be assigned before any other
     * method here is called, or those methods throw NullPointerException.
     */
    public SharedPreferences delegate;

    public EncryptedSharedPreferences2() {
        SdkCore.log(Log.VERBOSE, TAG, "EncryptSharedPreferences 초기화 합니다.");
    }

    /**
     * Passes straight to the backing store, with no filtering of values that end in '='.
     */
    @Override
    @Deprecated
    public Map<String, ?> getAll() {
        return delegate.getAll();
    }

    @Override
    public String getString(String key, String defaultValue) throws ClassCastException {
        // A missing key yields defaultValue here, so a null result means the default itself was
        // null.
        String ciphertext = delegate.getString(key, defaultValue);
        if (ciphertext == null) {
            return null;
        }

        try {
            // 아래 예외들은 실제로 발생하지 않습니다.
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (NoSuchPaddingException) null;
            }
            if (false) {
                throw (NoSuchAlgorithmException) null;
            }
            if (false) {
                throw (InvalidAlgorithmParameterException) null;
            }
            if (false) {
                throw (InvalidKeyException) null;
            }
            // '='로 끝나는 값은 삭제하고 기본값을 반환합니다.
            if (ciphertext.trim().endsWith("=")) {
                // Example: a stored "abc= " trims to "abc=", so the key is removed with apply()
                // and defaultValue is returned, while "abc" is returned as is. A default that ends
                // in '=' also takes this branch when the key is missing; the removal does nothing
                // and the default comes back.
                edit().remove(key).apply();
                return defaultValue;
            }
            // Returned unchanged; nothing is decoded on read.
            return ciphertext;
        } catch (UnsupportedEncodingException
                | BadPaddingException
                | IllegalBlockSizeException
                | NoSuchPaddingException
                | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | InvalidKeyException e) {
            AsyncLogger.logMessage(Log.ASSERT, TAG, new ErrorInfo(e, String.format(Locale.getDefault(), "getString 과정에 예외 발생 key: %s 삭제", key)).toString());

            edit().remove(key).apply();
            return defaultValue;
        }
    }

    /**
     * Sets pass through unfiltered; only getString applies the '=' rule.
     */
    @Override
    @Deprecated
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return delegate.getStringSet(key, defaultValue);
    }

    /**
     * A ClassCastException means the key holds a value that is not an int. The entry is removed
     * and defaultValue returned, so the next getInt finds no key. Example: a stored string "5" is
     * deleted, not parsed, and the caller gets defaultValue.
     */
    @Override
    public int getInt(String key, int defaultValue) {
        try {
            return delegate.getInt(key, defaultValue);
        } catch (ClassCastException ce) {
            try {
                edit().remove(key).apply();
                return defaultValue;
            } catch (ClassCastException ce2) {
                // Reached only if the removal itself throws ClassCastException: the value is read
                // again as an int and written back.
                defaultValue = delegate.getInt(key, defaultValue);
                edit().putInt(key, defaultValue).apply();
                return defaultValue;
            } catch (NumberFormatException ne) {
                return defaultValue;
            }
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /**
     * Same recovery as getInt: a value of another type is removed and the default returned.
     */
    @Override
    public long getLong(String key, long defaultValue) {
        try {
            return delegate.getLong(key, defaultValue);
        } catch (ClassCastException ce) {
            try {
                edit().remove(key).apply();
                return defaultValue;
            } catch (ClassCastException ce2) {
                defaultValue = delegate.getLong(key, defaultValue);
                edit().putLong(key, defaultValue).apply();
                return defaultValue;
            } catch (NumberFormatException ne) {
                return defaultValue;
            }
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /**
     * Same recovery as getInt, for float values.
     */
    @Override
    public float getFloat(String key, float defaultValue) {
        try {
            return delegate.getFloat(key, defaultValue);
        } catch (ClassCastException ce) {
            try {
                edit().remove(key).apply();
                return defaultValue;
            } catch (ClassCastException ce2) {
                defaultValue = delegate.getFloat(key, defaultValue);
                edit().putFloat(key, defaultValue).apply();
                return defaultValue;
            } catch (NumberFormatException ne) {
                return defaultValue;
            }
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /**
     * Same recovery as getInt, for boolean values.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return delegate.getBoolean(key, defaultValue);
        } catch (ClassCastException ce) {
            try {
                edit().remove(key).apply();
                return defaultValue;
            } catch (ClassCastException ce2) {
                defaultValue = delegate.getBoolean(key, defaultValue);
                edit().putBoolean(key, defaultValue).apply();
                return defaultValue;
            } catch (NumberFormatException ne) {
                return defaultValue;
            }
        } catch (NumberFormatException ne) {
            return defaultValue;
        }
    }

    /**
     * True even for a string ending in '=' that getString would delete and hide.
     */
    @Override
    public boolean contains(String key) {
        return delegate.contains(key);
    }

    /**
     * Each call wraps a new delegate editor. So the edit().remove(key).apply() calls in the
     * getters form batches separate from any editor the caller holds open.
     */
    @Override
    public EncryptedEditor edit() {
        return new EncryptedEditor(delegate.edit());
    }

    /**
     * Listeners also see the removals the getters make on their own.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Forwards each change to the wrapped editor and returns itself for chaining; nothing is
     * written until commit or apply.
     */
    public final class EncryptedEditor implements SharedPreferences.Editor {
        public SharedPreferences.Editor delegate;

        public EncryptedEditor(SharedPreferences.Editor delegate) {
            this.delegate = delegate;
        }

        /**
         * Queues the value unchanged through the wrapped editor's putString. It returns nothing,
         * so putString supplies the chaining.
         */
        public final void putEncryptedString(String key, String value) {
            try {
                // 아래 예외들은 실제로 발생하지 않습니다.
                if (false) {
                    throw (UnsupportedEncodingException) null;
                }
                if (false) {
                    throw (IllegalBlockSizeException) null;
                }
                if (false) {
                    throw (BadPaddingException) null;
                }
                if (false) {
                    throw (NoSuchPaddingException) null;
                }
                if (false) {
                    throw (InvalidKeyException) null;
                }
                if (false) {
                    throw (InvalidAlgorithmParameterException) null;
                }
                if (false) {
                    throw (NoSuchAlgorithmException) null;
                }
            } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
                e.printStackTrace();

                delegate.remove(key);

                return;
            }
            delegate.putString(key, value);
        }

        @Override
        @Deprecated
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            delegate.putStringSet(key, values);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            delegate.putInt(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            delegate.putLong(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            delegate.putFloat(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            delegate.putBoolean(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            delegate.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            delegate.clear();
            return this;
        }

        /**
         * Under the SharedPreferences contract, commit writes synchronously and reports success,
         * while apply writes in the background and returns nothing.
         */
        @Override
        public boolean commit() {
            return delegate.commit();
        }

        @Override
        public void apply() {
            delegate.apply();
        }

        /**
         * String writes go through putEncryptedString. A value ending in '=' is stored, but the
         * next getString deletes it.
         */
        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            putEncryptedString(key, value);
            return this;
        }
    }
}
