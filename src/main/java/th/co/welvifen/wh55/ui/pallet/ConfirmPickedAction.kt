package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.confirmPicked], used by the location picker. */
class ConfirmPickedAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    /**
     * Passes no arguments, so the picker's choice is not carried by this call.
     */
    override fun invoke() {
        viewModel.confirmPicked()
    }
}
