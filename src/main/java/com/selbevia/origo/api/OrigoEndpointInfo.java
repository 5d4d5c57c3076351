package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.EndpointInfo;

/** The endpoint's id and personalisation state as the SDK reports them. */
public final class OrigoEndpointInfo {
    private final EndpointInfo endpointInfo;

    public OrigoEndpointInfo(EndpointInfo endpointInfo) {
        this.endpointInfo = endpointInfo;
    }

    public String getEndpointId() {
        return endpointInfo.getIdentifier();
    }

    public boolean isPersonalized() {
        return endpointInfo.isPersonalized();
    }
}
