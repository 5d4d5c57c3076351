package com.assaabloy.mobilekeys.api.hce;

/** The settings of NFC (HCE) openings. */
public interface NfcParameters {
    AttemptNfcPredicate attemptNfcPredicate();

    boolean attemptNfcWithScreenOff();

    int numberOfNfcTransactionsNeeded();

    int timeout();

    int transactionBackOff();
}
