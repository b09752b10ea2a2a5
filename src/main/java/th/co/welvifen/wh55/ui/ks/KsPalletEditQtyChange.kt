/*
 * Passes each quantity string straight to the view model, without parsing or checking it.
 */
package th.co.welvifen.wh55.ui.ks

/** Quantity edit input ([KsPalletViewModel.onEditQtyChange]). */
internal class KsPalletEditQtyChange(private val viewModel: KsPalletViewModel) : (String) -> Unit {
    override fun invoke(qty: String) = viewModel.onEditQtyChange(qty)
}
