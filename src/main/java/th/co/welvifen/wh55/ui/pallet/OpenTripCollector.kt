package th.co.welvifen.wh55.ui.pallet

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the ViewModel's events and forwards `OpenTrip` as `onOpenTrip(documentId, palletId)`.
 */
class OpenTripCollector(
    private val onOpenTrip: (Int, Int) -> Unit
) : FlowCollector<PalletReceiveEvent> {
    /**
     * Used as an expression without else, so adding an event subtype stops this compiling until
     * handled.
     */
    override suspend fun emit(value: PalletReceiveEvent): Unit =
        when (value) {
            is PalletReceiveEvent.OpenTrip -> onOpenTrip(value.documentId, value.palletId)
        }
}
