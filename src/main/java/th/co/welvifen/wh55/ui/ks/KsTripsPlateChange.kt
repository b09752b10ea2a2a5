/*
 * Passes each typed plate string unchanged to the view model's onPlateChange.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsTripsPlateChange(private val viewModel: KsTripsViewModel) : (String) -> Unit {
    override fun invoke(plate: String) = viewModel.onPlateChange(plate)
}
