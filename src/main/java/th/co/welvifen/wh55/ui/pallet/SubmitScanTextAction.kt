package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.submitScanText], used by the scan input field. */
class SubmitScanTextAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    /**
     * Carries no text itself; scan text reaches the ViewModel through onScanText.
     */
    override fun invoke() {
        viewModel.submitScanText()
    }
}
