package com.assaabloy.mobilekeys.endpointApi.dto;

/** Properties of the endpoint API's request bodies that are kept out of the log. */
public enum EndpointApiProperty {
    ACCESS_TOKEN,
    PUSH_ID
}
