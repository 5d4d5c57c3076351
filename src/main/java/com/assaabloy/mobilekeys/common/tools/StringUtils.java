package com.assaabloy.mobilekeys.common.tools;

/** String checks of the SDK. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
