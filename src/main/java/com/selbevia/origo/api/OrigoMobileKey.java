package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeyIdentifier;

import java.util.Calendar;

/**
 * A key as the app sees it. The values are copied from the endpoint's key so the object survives
 * a Gson round trip (the key details dialog); the key itself is kept for the SDK calls.
 */
public class OrigoMobileKey {
    private transient MobileKey mobileKey;
    private MobileKeyIdentifier identifier;
    private String externalId;
    private String label;
    private String type;
    private String issuer;
    private String cardNumber;
    private Calendar beginDate;
    private Calendar endDate;

    /** An empty key: stands for the endpoint while only the positioning (OIP) flow is set up. */
    public OrigoMobileKey() {
    }

    public OrigoMobileKey(MobileKey key) {
        this.mobileKey = key;
        this.identifier = key.getIdentifier();
        this.externalId = key.getExternalId();
        this.label = key.getLabel();
        this.type = key.getType();
        this.issuer = key.getIssuer();
        this.cardNumber = key.getCardNumber();
        this.beginDate = key.getBeginDate();
        this.endDate = key.getEndDate();
    }

    public MobileKey getMobileKey() {
        return mobileKey;
    }

    public MobileKeyIdentifier getIdentifier() {
        return identifier;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Calendar getBeginDate() {
        return beginDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }
}
