package com.assaabloy.seos.access.domain;

/** A data object of a card's answer: its tag and its value. */
public class SeosObject {
    private final SeosTag tag;
    private final byte[] data;

    public SeosObject(SeosTag tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    public SeosTag seosTag() {
        return tag;
    }

    public byte[] seosData() {
        return data;
    }
}
