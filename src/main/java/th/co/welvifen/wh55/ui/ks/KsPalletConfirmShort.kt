/*
 * Passes each no-argument call straight through to the view model's confirmShort.
 */
package th.co.welvifen.wh55.ui.ks

/** Confirm the short-close. */
internal class KsPalletConfirmShort(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.confirmShort()
}
