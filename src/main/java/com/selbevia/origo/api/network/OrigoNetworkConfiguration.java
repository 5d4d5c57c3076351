/*
 * Adapts a NetworkConfiguration to NetworkParameters by forwarding both timeouts to it unchanged,
 * holding no values of its own.
 */
package com.selbevia.origo.api.network;

import com.assaabloy.mobilekeys.api.network.NetworkConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

/** The SDK's network settings as the Origo layer passes them on. */
public final class OrigoNetworkConfiguration implements NetworkParameters {
    private final NetworkConfiguration configuration;

    /**
     * The configuration must not be null, since each timeout call dereferences it.
     */
    public OrigoNetworkConfiguration(NetworkConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public int connectionTimeout() {
        return configuration.connectionTimeout();
    }

    @Override
    public int packetTimeout() {
        return configuration.packetTimeout();
    }
}
