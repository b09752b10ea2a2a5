/*
 * Wraps the view model as a () -> Unit; every invoke runs clearCandidates.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.clearCandidates]. */
class ClearCandidatesAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearCandidates()
    }
}
