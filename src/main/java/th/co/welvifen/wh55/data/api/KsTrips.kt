package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** KS home: the trips, the recently used plates (newest first) and the company's own plates. */
@Serializable
data class KsTrips(
    val trips: List<KsTrip> = emptyList(),
    val plates: List<String> = emptyList(),
    @SerialName("company_plates") val companyPlates: List<String> = emptyList(),
)
