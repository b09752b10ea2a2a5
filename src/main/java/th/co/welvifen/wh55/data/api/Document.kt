/*
 * Holds one warehouse document as decoded from the API's JSON, mapping snake_case keys onto
 * properties and sending every numeric field through LenientIntSerializer. isPalletTrip turns the
 * integer pallet flag into a Boolean.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional: a missing
 * document_no gives an empty string, a missing lines key gives an empty list, and missing
 * timestamps stay null.
 */
@Serializable
data class Document(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("document_type") val documentType: String = "",
    @SerialName("document_no") val documentNo: String = "",
    val status: String = "",
    @SerialName("source_warehouse_name") val sourceWarehouseName: String? = null,
    @SerialName("source_name") val sourceName: String? = null,
    @SerialName("vehicle_plate") val vehiclePlate: String? = null,
    @SerialName("ready_at") val readyAt: String? = null,
    @SerialName("shipped_at") val shippedAt: String? = null,
    @SerialName("receiving_started_at") val receivingStartedAt: String? = null,
    @SerialName("receiving_counted_at") val receivingCountedAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    @SerialName("destination_warehouse_name") val destinationWarehouseName: String? = null,
    @SerialName("line_count") @Serializable(with = LenientIntSerializer::class) val lineCount: Int = 0,
    @SerialName("confirmed_lines") @Serializable(with = LenientIntSerializer::class) val confirmedLines: Int = 0,
    @SerialName("expected_qty") @Serializable(with = LenientIntSerializer::class) val expectedQty: Int = 0,
    @SerialName("received_qty") @Serializable(with = LenientIntSerializer::class) val receivedQty: Int = 0,
    val lines: List<DocumentLine> = emptyList(),
    @SerialName("uses_pallets") @Serializable(with = LenientIntSerializer::class) val usesPallets: Int = 0,
    @SerialName("scanned_pallet_id") @Serializable(with = LenientIntSerializer::class) val scannedPalletId: Int = 0
) {
    // Only the exact value 1 counts as a pallet trip; for example, usesPallets = 2 or the default
    // 0 both give false.
    val isPalletTrip: Boolean get() = usesPallets == 1
}
