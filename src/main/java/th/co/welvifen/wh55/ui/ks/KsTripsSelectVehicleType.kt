/*
 * Passes the chosen vehicle type string straight to the view model.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsTripsSelectVehicleType(private val viewModel: KsTripsViewModel) : (String) -> Unit {
    override fun invoke(type: String) = viewModel.selectVehicleType(type)
}
