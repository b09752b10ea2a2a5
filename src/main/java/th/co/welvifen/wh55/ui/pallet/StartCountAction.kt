/*
 * Adapts the view model into a no-argument callback that calls startCount.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.startCount]. */
class StartCountAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startCount()
    }
}
