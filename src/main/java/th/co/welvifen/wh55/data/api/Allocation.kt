package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Integer fields are decoded with LenientIntSerializer.
@Serializable
data class Allocation(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("line_id") @Serializable(with = LenientIntSerializer::class) val lineId: Int = 0,
    @SerialName("location_id") @Serializable(with = LenientIntSerializer::class) val locationId: Int = 0,
    @SerialName("pallet_no") @Serializable(with = LenientIntSerializer::class) val palletNo: Int = 0,
    @Serializable(with = LenientIntSerializer::class) val qty: Int = 0,
    @SerialName("override_used") @Serializable(with = LenientIntSerializer::class) val overrideUsed: Int = 0,
    @SerialName("override_reason") val overrideReason: String? = null,
    @SerialName("committed_at") val committedAt: String? = null,
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("zone_code") val zoneCode: String? = null,
)
