package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One selectable `location_code` with its on-hand and reserved counts:
 *   - [totalQty]      = on-hand units
 *   - [reservedQty]   = reserved units
 *   - [empty] = no on-hand AND no reservation. */
@Serializable
data class LocationOption(
    @SerialName("id") @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("zone_code") val zoneCode: String? = null,
    @SerialName("total_qty") @Serializable(with = LenientIntSerializer::class) val totalQty: Int = 0,
    @SerialName("product_qty") @Serializable(with = LenientIntSerializer::class) val productQty: Int = 0,
    @SerialName("sku_count") @Serializable(with = LenientIntSerializer::class) val skuCount: Int = 0,
    /** Names of the products at this location, as one string. */
    @SerialName("product_names") val productNames: String? = null,
    @SerialName("primary_zone_code") val primaryZoneCode: String? = null,
    @SerialName("secondary_zone_code") val secondaryZoneCode: String? = null,
    @SerialName("assignment_status") val assignmentStatus: String? = null,
    /** Quantity reserved at this location. */
    @SerialName("reserved_qty") @Serializable(with = LenientIntSerializer::class) val reservedQty: Int = 0,
    /** Distinct SKUs reserved at this location. */
    @SerialName("reserved_skus") @Serializable(with = LenientIntSerializer::class) val reservedSkus: Int = 0,
) {
    /**
     * Tests the sum, not each count, so it matches "both zero" only while neither count is
     * negative: on-hand 3 with reserved -3 also reads as empty. Missing or defaulted fields count
     * as 0, so a location absent both counts is empty.
     */
    val empty: Boolean get() = totalQty + reservedQty == 0
}
