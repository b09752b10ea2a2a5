/*
 * A function object that forwards each no-argument call to the view model's clearPlate.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsTripsClearPlate(private val viewModel: KsTripsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearPlate()
}
