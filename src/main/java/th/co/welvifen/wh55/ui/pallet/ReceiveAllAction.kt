/*
 * Wraps the view model as a () -> Unit; each invoke runs receiveAll.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.receiveAll]. */
class ReceiveAllAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.receiveAll()
    }
}
