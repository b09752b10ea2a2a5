/*
 * Serializable pallet record whose fields default when their JSON keys are absent, with the id
 * decoded through LenientIntSerializer.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SlotPallet(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("pallet_no") val palletNo: String = "",
    @SerialName("stored_at") val storedAt: String? = null,
)
