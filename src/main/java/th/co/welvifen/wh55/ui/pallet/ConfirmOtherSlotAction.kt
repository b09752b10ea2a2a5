/*
 * Holds the view model and, when invoked without arguments, forwards the call to confirmOtherSlot.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.confirmOtherSlot]. */
class ConfirmOtherSlotAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.confirmOtherSlot()
    }
}
