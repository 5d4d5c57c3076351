package com.assaabloy.seos.access.domain;

import com.selbevia.origo.api.KeyMetadataParser;

/** An object identifier a reader authenticated, with its encoded bytes. */
public class Oid {
    private final byte[] data;

    public Oid(byte[] data) {
        this.data = data;
    }

    public String dataAsHex() {
        return KeyMetadataParser.toHexString(data);
    }
}
