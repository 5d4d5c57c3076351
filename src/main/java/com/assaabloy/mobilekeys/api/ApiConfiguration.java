/*
 * Carries the NFC parameters chosen on the builder; the event and network parameters are built
 * fresh from their own builders with nothing set, and this builder has no setter for them.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

/** What an application configures the SDK with: NFC, event and network settings (unset ones empty). */
public final class ApiConfiguration {
    private final NfcParameters nfcParameters;
    private final EventParameters eventParameters = new EventConfiguration.Builder().build();
    private final NetworkParameters networkParameters = new NetworkConfiguration.Builder().build();

    /**
     * Copies only the NFC parameters from the builder, so a configuration built without
     * setNfcParameters returns null from nfcParameters().
     */
    private ApiConfiguration(Builder builder) {
        nfcParameters = builder.nfcParameters;
    }

    public NfcParameters nfcParameters() {
        return nfcParameters;
    }

    public EventParameters eventParameters() {
        return eventParameters;
    }

    public NetworkParameters networkParameters() {
        return networkParameters;
    }

    public static final class Builder {
        private NfcParameters nfcParameters;

        /**
         * Returns the same builder so calls chain; a second call replaces the earlier value.
         */
        public Builder setNfcParameters(NfcParameters nfcParameters) {
            this.nfcParameters = nfcParameters;
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration(this);
        }
    }
}
