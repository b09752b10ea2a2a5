package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.onPickerQuery], used by the location picker search box. */
class OnPickerQueryAction(private val viewModel: PalletReceiveViewModel) : (String) -> Unit {
    /**
     * Forwards each query string unchanged, an empty one included, on every call.
     */
    override fun invoke(query: String) {
        viewModel.onPickerQuery(query)
    }
}
