package th.co.welvifen.wh55.ui.pallet

import th.co.welvifen.wh55.data.api.Pallet

/** Tapping a pallet row selects it in the ViewModel. */
class SelectPalletAction(
    private val viewModel: PalletReceiveViewModel,
    private val pallet: Pallet
) : () -> Unit {
    /**
     * Uses the pallet captured at construction, so later list changes don't retarget it.
     */
    override fun invoke() {
        viewModel.select(pallet.id)
    }
}
