package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Product row with its code, name and optional barcode.
 */
@Serializable
data class StockProduct(
    @Serializable(with = LenientIntSerializer::class)
    val id: Int = 0,
    @SerialName("product_code") val productCode: String = "",
    @SerialName("product_name") val productName: String = "",
    val barcode: String? = null,
)
