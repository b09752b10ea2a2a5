package th.co.welvifen.wh55.ui.ks

/** Dismiss the warning banner. */
internal class KsPalletDismissBanner(private val viewModel: KsPalletViewModel) : () -> Unit {
    /**
     * No argument is passed, so no particular banner is named to dismissBanner.
     */
    override fun invoke() = viewModel.dismissBanner()
}
