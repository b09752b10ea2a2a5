package th.co.welvifen.wh55.ui.pallet

import th.co.welvifen.wh55.data.api.FreeLocation
import th.co.welvifen.wh55.data.api.Pallet
import th.co.welvifen.wh55.data.api.PutawayZone
import th.co.welvifen.wh55.data.api.TripHeader
import th.co.welvifen.wh55.ui.document.Banner

/** UI state for the pallet receive screen. */
data class PalletReceiveUiState(
    val loading: Boolean = true,
    val loadError: String? = null,
    val trip: TripHeader? = null,
    val pallets: List<Pallet> = emptyList(),
    /** Id of the selected pallet in [pallets]. */
    val selectedId: Int? = null,
    val counting: Map<Int, String>? = null,
    val options: List<FreeLocation> = emptyList(),
    val zone: PutawayZone? = null,
    val busy: Boolean = false,
    val banner: Banner? = null,
    val picker: LocationPicker? = null,
    val candidates: List<Pallet> = emptyList(),
    val confirmStore: PendingStore? = null,
    val scanText: String = "",
    val passwordAsk: PasswordAsk? = null,
    val passwordText: String = "",
) {
    /**
     * Null when selectedId is null or matches no pallet in the list, such as after a reload that
     * drops that pallet.
     */
    val selected: Pallet? get() = pallets.firstOrNull { it.id == selectedId }

    /** Stage word for a pallet row; sealed pallets on an RR trip count as received. */
    fun stageOf(pallet: Pallet): String =
        if (trip?.isRr == true && pallet.status == "sealed") "received" else pallet.status

    /**
     * Emptied pallets count as stored. Sealed pallets on an RR trip do not, even though stageOf
     * shows them as received.
     */
    val storedCount: Int get() = pallets.count { it.status == "stored" || it.status == "emptied" }
    /**
     * An empty pallet list gives false, so a trip with no pallets never reads as all stored.
     */
    val allStored: Boolean get() = pallets.isNotEmpty() && storedCount == pallets.size
}
