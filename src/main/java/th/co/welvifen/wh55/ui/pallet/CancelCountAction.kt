/*
 * Adapts the view model into a no-argument callback; each invocation calls cancelCount once.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.cancelCount]. */
class CancelCountAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelCount()
    }
}
