/*
 * Passes each no-argument call straight to the view model's dismissShort.
 */
package th.co.welvifen.wh55.ui.ks

/** Dismiss the short-close confirmation. */
internal class KsPalletDismissShort(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissShort()
}
