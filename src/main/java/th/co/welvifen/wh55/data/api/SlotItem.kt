/*
 * Serializable product entry of a slot; every field has a default, so JSON missing a key still
 * decodes, and numeric fields go through LenientIntSerializer.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SlotItem(
    @SerialName("product_id") @Serializable(with = LenientIntSerializer::class) val productId: Int = 0,
    @SerialName("product_code") val productCode: String = "",
    @SerialName("product_name") val productName: String = "",
    val barcode: String? = null,
    @Serializable(with = LenientIntSerializer::class) val qty: Int = 0,
) {
    /**
     * True when code equals either the barcode or the product code, ignoring case.
     */
    fun matches(code: String): Boolean =
        code.equals(barcode ?: "", ignoreCase = true) ||
            code.equals(productCode, ignoreCase = true)
}
