/*
 * Wraps the view model's onPlateChange as a bound reference so it can be passed as a text
 * callback.
 */
package th.co.welvifen.wh55.ui.ks

internal fun PalletPlateChangeRef(viewModel: KsPalletViewModel): (String) -> Unit =
    viewModel::onPlateChange
