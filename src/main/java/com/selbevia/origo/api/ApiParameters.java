package com.selbevia.origo.api;

import app.hce.NfcConfigWrapper;
import app.hce.NfcSettings;
import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EventConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkConfiguration;
import com.selbevia.origo.api.network.OrigoNetworkConfiguration;

/**
 * This class contains user passed parameters and transforms them further
 * so they can be passed to the next API layer.
 */
public final class ApiParameters {

    public final ApiConfiguration apiConfiguration;

    public final NfcSettings nfcParameters;

    // Network parameters, null when the network configuration could not be built
    public final OrigoNetworkConfiguration networkConfiguration;

    /**
     * @param apiConfiguration API Configuration parameters
     */
    public ApiParameters(ApiConfiguration apiConfiguration) {
        // apiConfiguration must be non-null, because every following step dereferences it.
        this.apiConfiguration = apiConfiguration;

        // The cast throws ClassCastException unless the configuration's NFC parameters are an
        // NfcSettings instance.
        this.nfcParameters = (NfcSettings)apiConfiguration.nfcParameters();
        EventConfiguration ec = (EventConfiguration) new EventConfiguration.Builder()
                                        .setCustomEventValue(apiConfiguration.eventParameters().customEventValue())
                                        .build();

        NetworkConfiguration networkConfig = new NetworkConfiguration.Builder()
                                            .setConnectionTimeout(apiConfiguration.networkParameters().connectionTimeout())
                                            .setPacketTimeout(apiConfiguration.networkParameters().packetTimeout())
                                            .build();
        // Only the connection and packet timeouts are carried into the wrapped network
        // configuration.
        this.networkConfiguration = networkConfig != null ? new OrigoNetworkConfiguration(networkConfig) : null;
    }

    /**
     * Helper class that holds the NFC parameters and passes them on to an API configuration builder.
     */
    public static final class NfcParametersBuilder {

        public final ApiConfiguration.Builder apiConfigBuilder = new ApiConfiguration.Builder();
        public NfcSettings nfcParameters;

        /**
         * Sets the field and the builder together so both hold the same object. Assigning the
         * public field directly leaves the builder unchanged.
         */
        public final void setNfcParameters(NfcConfigWrapper nfcConfigWrapper) {
            this.nfcParameters = nfcConfigWrapper;
            apiConfigBuilder.setNfcParameters(nfcConfigWrapper);
        }
    }
}
