/*
 * Models one zone's summary from the API, identified by zone code, block and row, with total and
 * free counts.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode to zero or empty.
 */
@Serializable
data class ZoneSummary(
    @SerialName("zone_code") val zoneCode: String = "",
    @Serializable(with = LenientIntSerializer::class) val block: Int = 0,
    val row: String = "",
    @Serializable(with = LenientIntSerializer::class) val total: Int = 0,
    @Serializable(with = LenientIntSerializer::class) val free: Int = 0,
)
