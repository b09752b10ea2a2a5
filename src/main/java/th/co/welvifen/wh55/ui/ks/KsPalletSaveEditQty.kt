package th.co.welvifen.wh55.ui.ks

/** Save a changed quantity. */
internal class KsPalletSaveEditQty(private val viewModel: KsPalletViewModel) : () -> Unit {
    /**
     * Saving and dismissing are separate callbacks; this one calls saveEditQty.
     */
    override fun invoke() = viewModel.saveEditQty()
}
