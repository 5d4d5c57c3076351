package com.assaabloy.mobilekeys.api;

import java.util.Calendar;

/** A key held by the endpoint. */
public interface MobileKey {
    MobileKeyIdentifier getIdentifier();

    String getExternalId();

    String getLabel();

    String getType();

    String getIssuer();

    String getCardNumber();

    Calendar getBeginDate();

    Calendar getEndDate();

    boolean isActivated();

    /** The metadata element stored under tag, or null. */
    byte[] getAdditionalMetadata(int tag);
}
