package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Putaway zone assignment returned by the API. [enabled] tells whether a
 * zone rule applies; the zone codes are null when none is assigned.
 */
@Serializable
data class PutawayZone(
    val enabled: Boolean = false,
    @SerialName("primary_zone_code") val primaryZone: String? = null,
    @SerialName("secondary_zone_code") val secondaryZone: String? = null,
    val category: String? = null,
    val mixed: Boolean = false,
    val note: String? = null,
    @SerialName("changed_from") val changedFrom: String? = null,
)
