package th.co.welvifen.wh55.ui.ks

/** Seal the current pallet. */
internal class CurrentPalletSeal(private val viewModel: KsPalletViewModel) : () -> Unit {
    /**
     * This class adds no confirmation step; seal runs on every invocation.
     */
    override fun invoke() = viewModel.seal()
}
