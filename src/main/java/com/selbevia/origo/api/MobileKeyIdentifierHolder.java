/*
 * Wraps a MobileKeyIdentifier and passes equality, hashing and string form through to it, so two
 * holders match exactly when their identifiers do.
 */
package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.MobileKeyIdentifier;

public final class MobileKeyIdentifierHolder {
    public final MobileKeyIdentifier identifier;

    public MobileKeyIdentifierHolder(MobileKeyIdentifier identifier) {
        this.identifier = identifier;
    }

    @Override
    public final boolean equals(Object o) {
        // Requires the exact holder class, and calls equals on this holder's identifier, so that
        // identifier must be non-null.
        if (o == null || o.getClass() != MobileKeyIdentifierHolder.class) return false;
        return identifier.equals(((MobileKeyIdentifierHolder)o).identifier);
    }

    @Override
    public final int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public final String toString() {
        return identifier.toString();
    }
}
