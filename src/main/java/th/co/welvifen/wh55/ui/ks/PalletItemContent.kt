/*
 * Builds the per-index item lambda for a lazy list of pallets. Each pallet goes to SealedRow with
 * an enabled flag taken from the UI state.
 */
package th.co.welvifen.wh55.ui.ks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import th.co.welvifen.wh55.data.api.Pallet

internal fun PalletItemContent(
    items: List<Pallet>,
    state: KsPalletUiState,
    viewModel: KsPalletViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val pallet = items[index]
    // In R&R only sealed pallets keep the row enabled.
    val rowEnabled = state.editable && (!state.isRr || pallet.status == "sealed")
    SealedRow(pallet = pallet, enabled = rowEnabled, viewModel = viewModel)
}
