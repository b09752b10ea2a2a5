/*
 * Builds the per-index item lambda for a lazy list of trips. Each index reads its KsTrip and shows
 * it in TripRow, whose click opens that trip's id.
 */
package th.co.welvifen.wh55.ui.ks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import th.co.welvifen.wh55.data.api.KsTrip

internal fun KsTripsSecondItemContent(
    items: List<KsTrip>,
    onOpenTrip: (Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val trip = items[index]
    val onOpen = remember(onOpenTrip, trip) { { onOpenTrip(trip.id) } }
    TripRow(trip = trip, onOpen = onOpen)
}
