package com.assaabloy.mobilekeys.api;

/** A name/value pair the application hands to endpoint setup and startup. */
public interface ApplicationProperty {
    String name();

    String value();
}
