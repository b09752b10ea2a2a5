/*
 * Receives trips-screen events from a flow and hands the documentId of each OpenTrip event to
 * onOpenTrip, keeping no state of its own.
 */
package th.co.welvifen.wh55.ui.ks

import kotlinx.coroutines.flow.FlowCollector

internal class KsTripsEventCollector(
    private val onOpenTrip: (Int) -> Unit,
) : FlowCollector<KsTripsEvent> {
    override suspend fun emit(event: KsTripsEvent) {
        when (event) {
            is KsTripsEvent.OpenTrip -> onOpenTrip(event.documentId)
        }
    }
}
