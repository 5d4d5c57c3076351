/*
 * Wraps a key's identifier string so that keys compare, hash and print by that text alone.
 */
package com.assaabloy.mobilekeys.api;

/** The identifier of one key on the endpoint. */
public final class MobileKeyIdentifier {
    private final String value;

    public MobileKeyIdentifier(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another identifier whose string matches, which keeps equals consistent
        // with hashCode in sets and maps.
        return o instanceof MobileKeyIdentifier && value.equals(((MobileKeyIdentifier) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
