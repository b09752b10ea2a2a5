package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Slot pick: the location being picked from, the optional pallet found
 * there and the items to take from it.
 */
@Serializable
data class PickSlot(
    val mode: String = "slot",
    @SerialName("location_id") @Serializable(with = LenientIntSerializer::class) val locationId: Int = 0,
    @SerialName("location_code") val locationCode: String = "",
    val pallet: SlotPallet? = null,
    val items: List<SlotItem> = emptyList()
) {
    /** True when the slot is picked as a whole pallet. */
    val wholePallet: Boolean get() = mode == "pallet"
    /** Sum of the qty of all items in the slot. */
    val totalQty: Int get() = items.sumOf { it.qty }
}
