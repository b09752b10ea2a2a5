/*
 * Holds one pallet's summary as decoded from JSON, mapping snake_case keys such as pallet_no onto
 * Kotlin properties.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes; id, itemCount and
 * totalQty are read through LenientIntSerializer rather than the built-in Int serializer.
 */
@Serializable
data class PalletSummary(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("pallet_no") val palletNo: String? = null,
    val mark: String? = null,
    val status: String = "",
    @SerialName("document_no") val documentNo: String = "",
    @SerialName("vehicle_plate") val vehiclePlate: String? = null,
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("sealed_at") val sealedAt: String? = null,
    @SerialName("sealed_by") val sealedBy: String? = null,
    @SerialName("item_count") @Serializable(with = LenientIntSerializer::class) val itemCount: Int = 0,
    @SerialName("total_qty")  @Serializable(with = LenientIntSerializer::class) val totalQty: Int = 0,
)
