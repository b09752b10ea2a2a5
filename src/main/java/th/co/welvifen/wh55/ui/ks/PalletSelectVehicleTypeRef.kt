/*
 * Wraps the view model's selectVehicleType as a bound reference so it can be passed as a selection
 * callback.
 */
package th.co.welvifen.wh55.ui.ks

internal fun PalletSelectVehicleTypeRef(viewModel: KsPalletViewModel): (String) -> Unit =
    viewModel::selectVehicleType
