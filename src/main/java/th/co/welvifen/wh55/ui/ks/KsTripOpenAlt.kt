/*
 * A file-private function object that passes the captured trip's id to onOpenTrip when invoked.
 */
package th.co.welvifen.wh55.ui.ks

import th.co.welvifen.wh55.data.api.KsTrip

private class KsTripOpenAlt(
    private val onOpenTrip: (Int) -> Unit,
    private val trip: KsTrip,
) : () -> Unit {
    override fun invoke() = onOpenTrip(trip.id)
}
