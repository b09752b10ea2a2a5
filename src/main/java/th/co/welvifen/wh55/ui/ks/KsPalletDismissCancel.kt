/*
 * A function object that forwards each call to the view model's dismissCancel.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsPalletDismissCancel(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissCancel()
}
