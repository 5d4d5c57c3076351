/*
 * Holds one key's stored fields as package-visible values and serves them through the MobileKey
 * interface. Date bounds kept as epoch milliseconds become Calendar objects, and hex metadata
 * becomes bytes, each time a getter is called.
 */
package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeyIdentifier;

import java.util.Calendar;
import java.util.Map;

/** A key as the provisioning server issued it and the endpoint keeps it. */
final class StoredMobileKey implements MobileKey {
    String id;
    String externalId;
    String label;
    String type;
    String issuer;
    String cardNumber;
    /**
     * Epoch milliseconds. A value of zero or less means no bound: the date getter returns null,
     * and a non-positive validTo never counts as expired.
     */
    long validFrom;
    long validTo;
    /**
     * Starts true, so an instance counts as activated until code sets this to false.
     */
    boolean activated = true;
    /** Metadata elements by tag, hex-coded. */
    Map<String, String> metadata;

    @Override
    public MobileKeyIdentifier getIdentifier() {
        return new MobileKeyIdentifier(id);
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getIssuer() {
        return issuer;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public Calendar getBeginDate() {
        return calendar(validFrom);
    }

    @Override
    public Calendar getEndDate() {
        return calendar(validTo);
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public byte[] getAdditionalMetadata(int tag) {
        // Metadata is keyed by the tag's decimal string, so tag 5 looks up "5". A null map or a
        // missing tag gives null rather than an exception.
        String hex = metadata == null ? null : metadata.get(String.valueOf(tag));
        // An odd-length hex value makes toBytes throw IllegalArgumentException.
        return hex == null ? null : com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes(hex);
    }

    boolean isExpired(long now) {
        // Example: validTo 1000 and now 2000 gives true, while validTo equal to now is not yet
        // expired.
        return validTo > 0 && validTo < now;
    }

    private static Calendar calendar(long millis) {
        if (millis <= 0) {
            return null;
        }
        // Each call builds a new Calendar in the default zone and locale, so a caller can change
        // the result without touching the key.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
