/*
 * Passes each reason string unchanged to the view model's onShortReasonChange.
 */
package th.co.welvifen.wh55.ui.ks

internal class KsPalletShortReasonChange(private val viewModel: KsPalletViewModel) : (String) -> Unit {
    override fun invoke(reason: String) = viewModel.onShortReasonChange(reason)
}
