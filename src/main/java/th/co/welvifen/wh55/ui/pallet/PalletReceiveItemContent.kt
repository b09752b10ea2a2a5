package th.co.welvifen.wh55.ui.pallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import th.co.welvifen.wh55.data.api.Pallet

/**
 * LazyColumn `items` body: one [PalletRow] per pallet, marked selected when its id matches the
 * state's selected id; tapping it selects that pallet.
 */
class PalletReceiveItemContent(
    private val items: List<Any?>,
    private val viewModel: PalletReceiveViewModel,
    private val state: State<PalletReceiveUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Unchecked cast: every element must be a Pallet, or this throws ClassCastException.
        val pallet = items[i] as Pallet
        // Reading state.value here makes a change of selectedId recompose the row.
        PalletRow(
            pallet = pallet,
            selected = state.value.selectedId == pallet.id,
            onSelect = { viewModel.select(pallet.id) }
        )
    }
}
