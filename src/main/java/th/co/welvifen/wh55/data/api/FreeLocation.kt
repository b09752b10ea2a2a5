/*
 * Deserializes a location record from JSON with snake_case keys mapped to properties.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode to zero, empty or null rather than failing.
 */
@Serializable
data class FreeLocation(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("zone_code") val zoneCode: String? = null,
    @SerialName("zone_role") val zoneRole: String? = null,
)
