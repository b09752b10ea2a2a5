/*
 * Forwards reason strings the same way as KsPalletShortReasonChange, but can be used only within
 * this file.
 */
package th.co.welvifen.wh55.ui.ks

/** Editable short-close reason. */
private class KsPalletShortReasonChangeAlt(private val viewModel: KsPalletViewModel) : (String) -> Unit {
    override fun invoke(reason: String) = viewModel.onShortReasonChange(reason)
}
