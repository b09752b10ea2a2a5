/*
 * Describes one product line on a pallet decoded from JSON, mapping the snake_case snapshot keys
 * onto shorter property names.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to the defaults, so receivedQty stays null unless the payload sends it.
 */
@Serializable
data class PalletItem(
    @SerialName("product_id") @Serializable(with = LenientIntSerializer::class) val productId: Int = 0,
    @SerialName("product_code_snapshot") val productCode: String = "",
    @SerialName("product_name_snapshot") val productName: String = "",
    @SerialName("barcode_snapshot") val barcode: String? = null,
    @SerialName("qty") @Serializable(with = LenientIntSerializer::class) val qty: Int = 0,
    @SerialName("received_qty") @Serializable(with = LenientNullableIntSerializer::class) val receivedQty: Int? = null,
)
