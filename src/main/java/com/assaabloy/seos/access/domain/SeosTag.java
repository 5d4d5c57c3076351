package com.assaabloy.seos.access.domain;

/** A TLV tag number; equal tags map to the same TLV entry. */
public final class SeosTag {
    private final int value;

    public SeosTag(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SeosTag && ((SeosTag) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
