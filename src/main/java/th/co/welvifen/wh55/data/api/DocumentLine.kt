/*
 * Describes one line of a document as decoded by kotlinx.serialization, mapping the snake_case
 * JSON keys onto camelCase properties. Every integer property is decoded through
 * LenientIntSerializer instead of the default Int decoder.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so a JSON object that lacks a key still decodes: counts become 0,
 * names become empty strings and allocations an empty list. The optional fields, such as barcode,
 * zones, unitsPerPallet, remainingQty and suggestedPallets, become null. The JSON keys
 * product_code_snapshot, product_name_snapshot and barcode_snapshot are read into the shorter
 * productCode, productName and barcode.
 */
@Serializable
data class DocumentLine(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("document_id")        @Serializable(with = LenientIntSerializer::class) val documentId: Int = 0,
    @SerialName("line_no")            @Serializable(with = LenientIntSerializer::class) val lineNo: Int = 0,
    @SerialName("product_id")         @Serializable(with = LenientIntSerializer::class) val productId: Int = 0,
    @SerialName("product_code_snapshot") val productCode: String = "",
    @SerialName("product_name_snapshot") val productName: String = "",
    @SerialName("barcode_snapshot")   val barcode: String? = null,
    @SerialName("expected_qty")       @Serializable(with = LenientIntSerializer::class) val expectedQty: Int = 0,
    @SerialName("received_qty")       @Serializable(with = LenientIntSerializer::class) val receivedQty: Int = 0,
    @SerialName("received_confirmed_at") val receivedConfirmedAt: String? = null,
    @SerialName("units_per_pallet")   @Serializable(with = LenientIntSerializer::class) val unitsPerPallet: Int? = null,
    @SerialName("zone_primary")       val zonePrimary: String? = null,
    @SerialName("zone_secondary")     val zoneSecondary: String? = null,
    @SerialName("allocations")        val allocations: List<Allocation> = emptyList(),
    @SerialName("allocated_qty")      @Serializable(with = LenientIntSerializer::class) val allocatedQty: Int = 0,
    @SerialName("remaining_qty")      @Serializable(with = LenientIntSerializer::class) val remainingQty: Int? = null,
    @SerialName("suggested_pallets")  @Serializable(with = LenientIntSerializer::class) val suggestedPallets: Int? = null,
)
