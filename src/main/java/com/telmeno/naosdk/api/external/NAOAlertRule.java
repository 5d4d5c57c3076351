/*
 * Immutable description of an alert rule: a TALERTRULE type plus numeric ids for the rule, its
 * region, region group and site, each exposed by a public final field and a getter.
 */
package com.telmeno.naosdk.api.external;

/**
 * Abstract data of your server-side alert rule
 */
public final class NAOAlertRule {
    @SuppressWarnings("unused")
    public final int id;
    public final TALERTRULE type;
    @SuppressWarnings("unused")
    public final int regionId;
    @SuppressWarnings("unused")
    public final int regionGroupId;
    @SuppressWarnings("unused")
    public final int siteId;

    /**
     * The constructor stores every value unchecked, so a null type is kept and any id may be zero
     * or negative.
     */
    public NAOAlertRule(
            int id,
            TALERTRULE type,
            int regionId,
            int regionGroupId,
            int siteId) {
        this.id = id;
        this.type = type;
        this.regionId = regionId;
        this.regionGroupId = regionGroupId;
        this.siteId = siteId;
    }

    @SuppressWarnings("unused")
    public int getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public int getRegionGroupId() {
        return regionGroupId;
    }

    @SuppressWarnings("unused")
    public int getRegionId() {
        return regionId;
    }

    @SuppressWarnings("unused")
    public int getSiteId() {
        return siteId;
    }

    public TALERTRULE getType() {
        return type;
    }

    @Override
    public String toString() {
        // toString lists the fields in constructor order, printing type through its own toString
        // or as null.
        return "NAOAlertRule{" +
                "id=" + id +
                ",type=" + type +
                ",regionId=" + regionId +
                ",regionGroupId=" + regionGroupId +
                ",siteId=" + siteId +
                "}";
    }
}
