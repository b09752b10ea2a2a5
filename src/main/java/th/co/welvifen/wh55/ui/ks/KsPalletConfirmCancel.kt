/*
 * Passes each no-argument call straight to the view model's confirmCancel.
 */
package th.co.welvifen.wh55.ui.ks

/** Confirm cancelling the pallet. */
internal class KsPalletConfirmCancel(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.confirmCancel()
}
