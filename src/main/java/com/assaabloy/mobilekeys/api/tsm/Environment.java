package com.assaabloy.mobilekeys.api.tsm;

import java.net.URI;

/** A key server (TSM) the SDK talks to: its name, base URL and the pin of its public key. */
public final class Environment {
    private final String displayName;
    private final String url;
    private final String publicKey;

    public Environment(String displayName, String url, String publicKey) {
        this.displayName = displayName;
        this.url = url;
        this.publicKey = publicKey;
    }

    public String displayName() {
        return displayName;
    }

    public String url() {
        return url;
    }

    public String host() {
        return URI.create(url).getHost();
    }

    public String publicKey() {
        return publicKey;
    }
}
