/*
 * Wraps the view model's selectCompanyPlate as a bound reference so it can be passed as a
 * selection callback.
 */
package th.co.welvifen.wh55.ui.ks

internal fun PalletSelectCompanyPlateRef(viewModel: KsPalletViewModel): (String) -> Unit =
    viewModel::selectCompanyPlate
