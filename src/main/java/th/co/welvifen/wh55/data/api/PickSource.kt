package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A location that stock can be picked from.
@Serializable
data class PickSource(
    @SerialName("location_id") @Serializable(with = LenientIntSerializer::class) val locationId: Int = 0,
    @SerialName("location_code") val locationCode: String = "",
    @Serializable(with = LenientIntSerializer::class) val qty: Int = 0,
    @SerialName("sku_count") @Serializable(with = LenientIntSerializer::class) val skuCount: Int = 0,
    @SerialName("pallet_no") val palletNo: String? = null,
    val since: String? = null,
)
