/*
 * Holds one slot position decoded from JSON, mapping snake_case keys to fields and reading numeric
 * fields through LenientIntSerializer; every field has a default, so missing keys still decode.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ZonePosition(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("slot_no") @Serializable(with = LenientIntSerializer::class) val slotNo: Int = 0,
    @SerialName("level_no") @Serializable(with = LenientIntSerializer::class) val levelNo: Int = 0,
    val side: String = "1",
    @Serializable(with = LenientIntSerializer::class) val qty: Int = 0,
    @SerialName("pallet_no") val palletNo: String? = null,
    val status: String = "free",
    @SerialName("reserved_for") val reservedFor: String? = null
) {
    /**
     * Only the exact lowercase "free" matches, so "FREE" counts as not free; sideLabel turns the
     * default side "1" into "L".
     */
    val free: Boolean get() = status == "free"
    /** side → L/R */
    val sideLabel: String get() = if (side == "2" || side.equals("R", true)) "R" else "L"
}
