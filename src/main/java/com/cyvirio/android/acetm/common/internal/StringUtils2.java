/*
 * Two string helpers: one turns null into "", the other strips leading characters that are not
 * word characters.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class StringUtils2 {
    public static final Pattern wordStartPattern = Pattern.compile("^[\\w].*");

    public static String nullToEmpty(final String str) {
        if (str == null) return "";
        return str;
    }

    /**
     * Drops one leading character at a time until the string starts with a word character. For
     * example, "--#abc" becomes "abc" and "!!!" becomes "". Null or "" is returned as given.
     */
    public static String trimToWordStart(String string) {
        if (TextUtils.isEmpty(string)) return string;

        while(!wordStartPattern.matcher(string).lookingAt()) {
            string = string.substring(1);
            if (TextUtils.isEmpty(string)) return string;
        }

        return string;
    }
}
