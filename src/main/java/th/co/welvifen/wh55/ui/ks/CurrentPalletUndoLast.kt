package th.co.welvifen.wh55.ui.ks

/** Undo the last action on the current pallet. */
internal class CurrentPalletUndoLast(private val viewModel: KsPalletViewModel) : () -> Unit {
    /**
     * Each invocation calls undoLast once; repeated calls are not debounced here.
     */
    override fun invoke() = viewModel.undoLast()
}
