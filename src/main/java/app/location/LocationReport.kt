package app.location

import com.google.gson.annotations.SerializedName

/**
 * One positioning report that the sync service queues for the server: a site entered or left,
 * or a fix with the geofence zones it lies in. triggerType says which (1 fix, 2 site entered,
 * 3 site left); sourceType says where it came from.
 */
data class LocationReport(
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("altitude") val altitude: Double? = null,
    @SerializedName("accuracy") val accuracy: Float? = null,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("zoneIds") val zoneIds: List<Int>? = null,
    @SerializedName("siteId") val siteId: String,
    @SerializedName("triggerType") val triggerType: Int,
    @SerializedName("sourceType") val sourceType: Int,
)
