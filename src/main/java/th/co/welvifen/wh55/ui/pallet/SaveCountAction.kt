/*
 * Holds the view model; invoking it with no arguments calls saveCount.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.saveCount]. */
class SaveCountAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveCount()
    }
}
