/*
 * Holds the view model and, when invoked without arguments, forwards the call to dismissOtherSlot.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.dismissOtherSlot]. */
class DismissOtherSlotAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissOtherSlot()
    }
}
