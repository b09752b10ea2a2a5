package th.co.welvifen.wh55.ui.ks

/**
 * This callback discards via dismissEditQty and never calls saveEditQty.
 */
private class KsPalletDismissEditQty(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissEditQty()
}
