/*
 * A function object that forwards each call to the view model's confirmCancelTrip.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsPalletConfirmCancelTrip(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.confirmCancelTrip()
}
