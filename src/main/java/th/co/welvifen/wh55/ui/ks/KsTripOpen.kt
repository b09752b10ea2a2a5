/*
 * Captures one trip when it is built, and each call passes that trip's id to onOpenTrip.
 */
package th.co.welvifen.wh55.ui.ks

import th.co.welvifen.wh55.data.api.KsTrip

private class KsTripOpen(
    private val onOpenTrip: (Int) -> Unit,
    private val trip: KsTrip,
) : () -> Unit {
    override fun invoke() = onOpenTrip(trip.id)
}
