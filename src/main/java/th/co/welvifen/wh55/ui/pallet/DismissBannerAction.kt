/*
 * Wraps the view model as a () -> Unit; every invoke runs dismissBanner.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.dismissBanner]. */
class DismissBannerAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissBanner()
    }
}
