package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One picked line of an outbound order.
 */
@Serializable
data class OutboundLine(
    @Serializable(with = LenientIntSerializer::class)
    val id: Int = 0,
    @SerialName("product_id") @Serializable(with = LenientIntSerializer::class)
    val productId: Int = 0,
    @SerialName("location_id") @Serializable(with = LenientIntSerializer::class)
    val locationId: Int = 0,
    @SerialName("product_code_snapshot") val productCode: String = "",
    @SerialName("product_name_snapshot") val productName: String = "",
    @SerialName("location_code_snapshot") val locationCode: String = "",
    @SerialName("pallet_no_snapshot") val palletNo: String? = null,
    @SerialName("picked_qty") @Serializable(with = LenientIntSerializer::class)
    val pickedQty: Int = 0,
)
