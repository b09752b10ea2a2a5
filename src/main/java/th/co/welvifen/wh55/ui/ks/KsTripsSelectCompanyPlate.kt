/*
 * Passes the chosen company plate string straight to the view model.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsTripsSelectCompanyPlate(private val viewModel: KsTripsViewModel) : (String) -> Unit {
    override fun invoke(plate: String) = viewModel.selectCompanyPlate(plate)
}
