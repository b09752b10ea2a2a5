package th.co.welvifen.wh55.ui.pallet

import th.co.welvifen.wh55.data.api.PalletHistory
import th.co.welvifen.wh55.data.api.PalletSummary

/** Pallet list/detail view-model state. */
data class PalletSearchUiState(
    val query: String = "",
    val loading: Boolean = true,
    val error: String? = null,
    val results: List<PalletSummary> = emptyList(),
    val detail: PalletHistory? = null,
    val detailLoading: Boolean = false,
)
