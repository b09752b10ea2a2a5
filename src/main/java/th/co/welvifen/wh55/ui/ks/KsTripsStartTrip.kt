/*
 * A function object that forwards each no-argument call to the view model's startTrip.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsTripsStartTrip(private val viewModel: KsTripsViewModel) : () -> Unit {
    override fun invoke() = viewModel.startTrip()
}
