package com.assaabloy.mobilekeys.api;

/** What the endpoint knows of itself. */
public interface EndpointInfo {
    boolean isPersonalized();

    String getIdentifier();
}
