/*
 * A function object that forwards each call to the view model's dismissEditQty.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsPalletDismissEditQty(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissEditQty()
}
