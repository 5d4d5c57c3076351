/*
 * Immutable record of a geofence region's data: region, site, building and group ids plus code,
 * name, category and group code strings. The constructor copies each argument into a public final
 * field, each getter returns one field, and toString prints all eight in constructor order.
 */
package com.telmeno.naosdk.api.external;

/**
 * abstract object to wrap your server-side geofence event data
 */
public final class NAOGeofenceData {
    
    public final int regionId;
    public final String code;
    public final int siteId;
    @SuppressWarnings("unused")
    public final int buildingId;
    public final String name;
    @SuppressWarnings("unused")
    public final String category;
    /**
     * groupId and groupCode are independent fields; nothing here ties them to regionId or code.
     */
    public final int groupId;
    public final String groupCode;
    
    /**
     * No value is checked, so null strings and any int ids are stored as passed.
     */
    public NAOGeofenceData(
            int regionId,
            String code,
            int siteId,
            int buildingId,
            String name,
            String category,
            int groupId,
            String groupCode) {
        this.regionId = regionId;
        this.code = code;
        this.siteId = siteId;
        this.buildingId = buildingId;
        this.name = name;
        this.category = category;
        this.groupId = groupId;
        this.groupCode = groupCode;
    }
    
    @SuppressWarnings("unused")
    public int getBuildingId() {
        return buildingId;
    }
    
    @SuppressWarnings("unused")
    public String getCategory() {
        return category;
    }
    
    public String getCode() {
        return code;
    }
    
    public String getGroupCode() {
        return groupCode;
    }
    
    public int getGroupId() {
        return groupId;
    }
    
    public String getName() {
        return name;
    }
    
    public int getRegionId() {
        return regionId;
    }
    
    public int getSiteId() {
        return siteId;
    }
    
    @Override
    public String toString() {
        // Null strings print as the word null, so toString cannot throw on a null field.
        return "NAOGeofenceData{" +
                "regionId=" + regionId +
                ",code=" + code +
                ",siteId=" + siteId +
                ",buildingId=" + buildingId +
                ",name=" + name +
                ",category=" + category +
                ",groupId=" + groupId +
                ",groupCode=" + groupCode +
                "}";
    }
}
