package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.ApplicationProperty;

/** A property the app passes to endpoint setup and startup (e.g. its push id). */
public final class OrigoApplicationProperty implements ApplicationProperty {
    public enum Key {
        PUSH_ID
    }

    private final Key key;
    private final String value;

    public OrigoApplicationProperty(Key key, String value) {
        this.key = key;
        this.value = value;
    }

    public Key key() {
        return key;
    }

    @Override
    public String name() {
        return key.name();
    }

    @Override
    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
