/*
 * Holds one screen's trip-list state, with loading, creating and error flags, plate and
 * vehicle-type inputs, and trips split by status.
 */
package th.co.welvifen.wh55.ui.ks

import th.co.welvifen.wh55.data.api.KsTrip

data class KsTripsUiState(
    val loading: Boolean = true,
    val trips: List<KsTrip> = emptyList(),
    val plate: String = "",
    val vehicleType: String = "hired",
    val companyPlates: List<String> = emptyList(),
    val companyPlate: String = "",
    val creating: Boolean = false,
    val error: String? = null,
) {
    /**
     * Recomputed on every read, so it always follows trips; draft and ready trips count as open,
     * and every other status, unknown ones included, goes to others.
     */
    val open: List<KsTrip> get() = trips.filter { it.status == "draft" || it.status == "ready" }
    val others: List<KsTrip> get() = trips.filter { it.status != "draft" && it.status != "ready" }
}
