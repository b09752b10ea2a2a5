package th.co.welvifen.wh55.ui.ks

/**
 * Counterpart of KsPalletConfirmCancel; it never calls confirmCancel.
 */
private class KsPalletDismissCancel(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissCancel()
}
