/*
 * Builds one string from a list of ConfigHolder entries. Each entry becomes URL-encoded fields
 * joined by "@" and ending with "^". For type 102 it adds region and locale fields. Missing
 * prefix, suffix, region and locale values become "", and a null number becomes 0. These defaults
 * are written back into the entries themselves, so the caller's list objects are changed.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import app.config.ConfigHolder;

import com.assaabloy.mobilekeys.api.EventParameters;
import com.selbevia.origo.api.OpeningState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public final class EventParamFormatter implements EventParameters {

    public static final EventParamFormatter INSTANCE = new EventParamFormatter();

    public EventParamFormatter() {
    }

    public static String formatEvents(final int type, final ArrayList eventWrappers) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i<eventWrappers.size(); ++i) {
            final ConfigHolder eventWrapper = (ConfigHolder) eventWrappers.get(i);

            String prefix;
            try {
                if (TextUtils.isEmpty(eventWrapper.prefix)) eventWrapper.prefix = "";
                prefix = URLEncoder.encode(eventWrapper.prefix, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                prefix = eventWrapper.getKey();
            }

            String key;
            try {
                key = URLEncoder.encode(eventWrapper.getKey(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                key = eventWrapper.getKey();
            }

            String suffix;
            try {
                if (TextUtils.isEmpty(eventWrapper.suffix)) eventWrapper.suffix = "";
                suffix = URLEncoder.encode(eventWrapper.suffix, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                suffix = eventWrapper.getKey();
            }

            // The 0 is stored back on the entry, so a later call sees 0 rather than null.
            if (eventWrapper.number == null) eventWrapper.number = 0;

            if (type == 102) {
                String region;
                try {
                    if (TextUtils.isEmpty(eventWrapper.region)) eventWrapper.region = "";
                    region = URLEncoder.encode(eventWrapper.region, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    if (TextUtils.isEmpty(eventWrapper.region)) eventWrapper.region = "";
                    region = eventWrapper.region;
                }

                String localeValue;
                try {
                    if (TextUtils.isEmpty(eventWrapper.locale)) eventWrapper.locale = "";
                    localeValue = URLEncoder.encode(eventWrapper.locale, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    if (TextUtils.isEmpty(eventWrapper.locale)) eventWrapper.locale = "";
                    localeValue = eventWrapper.locale;
                }

                // Locale.US keeps %d output in ASCII digits whatever the device language.
                builder.append(String.format(Locale.US, "%s@%s@%s@%d@%s@%s",
                        new Object[]{prefix, key, suffix, eventWrapper.number, region, localeValue}));
            } else {
                builder.append(String.format(Locale.US, "%s@%s@%s@%d",
                        new Object[]{prefix, key, suffix, eventWrapper.number}));
            }

            builder.append("^");
        }

        return builder.toString();
    }

    // Steps the shared counters; an odd counter ends in an exception instead of a value.
    @Override
    public Short customEventValue() {
        final int counter = OpeningState.branchState + 5;
        OpeningState.branchCounter = counter % 128;
        if (counter % 2 == 0) {
            final int next = OpeningState.branchState + 3;
            OpeningState.branchCounter = next % 128;
            final Short value = (short) 0;
            final int check = OpeningState.branchState + 5;
            OpeningState.branchCounter = check % 128;
            if (check % 2 != 0) {
                int failure = 80 / 0;
            }
            return value;
        }
        final int next = OpeningState.branchState + 3;
        OpeningState.branchCounter = next % 128;
        throw null;
    }
}
