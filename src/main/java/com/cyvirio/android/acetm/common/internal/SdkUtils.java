/*
 * Provides small device and URL helpers: parsing a query string into a key-sorted map, generating
 * a zero-padded random six-digit code, and reporting the screen size in density-independent pixels
 * as width*height.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class SdkUtils {
    public static TreeMap parseUrlParams(String query) {
        SdkCore.log(Log.DEBUG, "rte", String.format(Locale.getDefault(), "getURL: %s", query));

        // The query is joined to a fixed https host only so that Uri can parse it; the host is
        // never read.
        String url = String.format(Locale.getDefault(), "https://%s?%s", "www.analytics.example", query);
        Uri uri = Uri.parse(url);

        Iterator it;
        String key;
        String value;
        TreeMap<String, Object> params = new TreeMap();
        // The update clause stores each pair after the body has turned a missing value into an
        // empty string. A repeated key keeps only its first value, because getQueryParameter
        // returns the first occurrence.
        for(it = uri.getQueryParameterNames().iterator(); it.hasNext(); params.put(key, value)) {
            key = (String)it.next();
            value = uri.getQueryParameter(key);
            Pattern pattern = StringUtils2.wordStartPattern;
            if (value == null) {
                value = "";
            }
        }
        return params;
    }

    public static String randomSixDigitCode() {
        Random rand = new Random();
        int num = rand.nextInt(1000000);
        // %06d keeps leading zeros, so 42 becomes 000042.
        return String.format(Locale.US, "%06d", num);
    }

    @NonNull
    public static String getScreenSize(@NonNull Context context) {
        String width = "0";
        String height = "0";

        try {
            final DisplayMetrics dpi = context.getResources().getDisplayMetrics();
            // Pixels are divided by density and truncated; for example, 1080 px at density 2.625
            // gives 411. If this throws, both sizes stay 0 and the result is 0*0.
            final int realWidth = (int) (dpi.widthPixels / dpi.density);
            final int realHeight = (int) (dpi.heightPixels / dpi.density);

            width = String.valueOf(realWidth);
            height = String.valueOf(realHeight);
        } catch (Exception e) {
            AsyncLogger.logMessage(Log.ASSERT, "rte", new ErrorInfo(e, "해상도 정보를 얻지 못 했습니다.").toString());
        }

        return width + "*" + height;
    }
}
