package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.onScanText], used by the scan input field. */
class OnScanTextAction(private val viewModel: PalletReceiveViewModel) : (String) -> Unit {
    /**
     * Forwards raw text unchanged; submitting it is a separate call, submitScanText.
     */
    override fun invoke(text: String) {
        viewModel.onScanText(text)
    }
}
