package com.assaabloy.seos.access.domain;

/** What the last reader authentication of a key reported. */
public class AuthenticationInfo {
    private final Oid lastAuthenticatedOid;

    public AuthenticationInfo(Oid lastAuthenticatedOid) {
        this.lastAuthenticatedOid = lastAuthenticatedOid;
    }

    public Oid lastAuthenticatedOid() {
        return lastAuthenticatedOid;
    }
}
