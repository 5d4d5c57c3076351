/*
 * Holds NFC parameters copied from a Builder at build time, so changing the builder afterwards
 * leaves earlier configurations as they were. If no setter is called, a built configuration has no
 * predicate, screen-off attempts turned off, one transaction needed, and zero for both timeout and
 * back-off.
 */
package com.assaabloy.mobilekeys.api.hce;

/** NFC opening settings, made with its Builder; unset values keep the builder's defaults. */
public final class NfcConfiguration implements NfcParameters {
    private final AttemptNfcPredicate attemptNfcPredicate;
    private final boolean attemptNfcWithScreenOff;
    private final int numberOfNfcTransactionsNeeded;
    private final int timeout;
    private final int transactionBackOff;

    private NfcConfiguration(Builder builder) {
        this.attemptNfcPredicate = builder.attemptNfcPredicate;
        this.attemptNfcWithScreenOff = builder.attemptNfcWithScreenOff;
        this.numberOfNfcTransactionsNeeded = builder.numberOfNfcTransactionsNeeded;
        this.timeout = builder.timeout;
        this.transactionBackOff = builder.transactionBackOff;
    }

    @Override
    public AttemptNfcPredicate attemptNfcPredicate() {
        return attemptNfcPredicate;
    }

    @Override
    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }

    @Override
    public int numberOfNfcTransactionsNeeded() {
        return numberOfNfcTransactionsNeeded;
    }

    @Override
    public int timeout() {
        return timeout;
    }

    @Override
    public int transactionBackOff() {
        return transactionBackOff;
    }

    public static final class Builder {
        private AttemptNfcPredicate attemptNfcPredicate;
        private boolean attemptNfcWithScreenOff;
        /**
         * The only non-zero default: one transaction unless set otherwise.
         */
        private int numberOfNfcTransactionsNeeded = 1;
        /**
         * No Builder method assigns timeout, so every built configuration reports 0.
         */
        private int timeout;
        private int transactionBackOff;

        public Builder setAttemptNfcPredicate(AttemptNfcPredicate predicate) {
            this.attemptNfcPredicate = predicate;
            return this;
        }

        /**
         * Defaults to false, and only this call turns on attempts with the screen off.
         */
        public Builder unsafe_setAttemptNfcWithScreenOff(boolean screenOff) {
            this.attemptNfcWithScreenOff = screenOff;
            return this;
        }

        /**
         * Taken as given: zero or negative counts are not rejected.
         */
        public Builder setNumberOfNfcTransactionsNeeded(int count) {
            this.numberOfNfcTransactionsNeeded = count;
            return this;
        }

        public Builder setTransactionBackOff(int backOff) {
            this.transactionBackOff = backOff;
            return this;
        }

        public NfcConfiguration build() {
            // Each build makes a new configuration, so one builder can produce several.
            return new NfcConfiguration(this);
        }
    }
}
