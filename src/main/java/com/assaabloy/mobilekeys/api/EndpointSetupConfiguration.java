/*
 * Keeps the application properties given to the builder and hands back that same array, not a
 * copy. The builder starts from an empty array, so build() without a setter gives zero properties
 * rather than null.
 */
package com.assaabloy.mobilekeys.api;

/** What endpoint setup sends along with the invitation code. */
public final class EndpointSetupConfiguration {
    private final ApplicationProperty[] applicationProperties;

    private EndpointSetupConfiguration(ApplicationProperty[] applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public ApplicationProperty[] getApplicationProperties() {
        return applicationProperties;
    }

    public static final class Builder {
        private ApplicationProperty[] applicationProperties = new ApplicationProperty[0];

        /**
         * A null argument is stored as given and later returned by getApplicationProperties.
         */
        public Builder setApplicationProperties(ApplicationProperty[] applicationProperties) {
            this.applicationProperties = applicationProperties;
            return this;
        }

        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration(applicationProperties);
        }
    }
}
