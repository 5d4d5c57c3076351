package com.assaabloy.mobilekeys.api.hce;

/** Decides whether an NFC opening is attempted now. */
public interface AttemptNfcPredicate {
    boolean attemptNfc();
}
