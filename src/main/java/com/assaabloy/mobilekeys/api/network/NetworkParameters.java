package com.assaabloy.mobilekeys.api.network;

/** The timeouts of network reader openings. */
public interface NetworkParameters {
    int connectionTimeout();

    int packetTimeout();
}
