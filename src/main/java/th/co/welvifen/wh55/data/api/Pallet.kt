/*
 * Holds one pallet record decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties and routing numeric fields through LenientIntSerializer or
 * LenientNullableIntSerializer. Two body getters derive display values from the decoded status and
 * codes.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every constructor property has a default, so a missing key decodes to 0, an empty string, null
 * or an empty item list; receivedTotal and fillPercent stay null rather than 0 when absent.
 */
@Serializable
data class Pallet(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("pallet_no") val palletNo: String? = null,
    @SerialName("document_id") @Serializable(with = LenientIntSerializer::class) val documentId: Int = 0,
    @SerialName("seq_no") @Serializable(with = LenientIntSerializer::class) val seqNo: Int = 0,
    val status: String = "",
    @SerialName("location_code") val locationCode: String? = null,
    // เลขที่และสถานะของเอกสารที่พาเลทสังกัด
    @SerialName("document_no") val documentNo: String = "",
    @SerialName("document_status") val documentStatus: String = "",
    // ทะเบียนรถ (null เมื่อไม่มีค่า)
    @SerialName("vehicle_plate") val vehiclePlate: String? = null,
    val items: List<PalletItem> = emptyList(),
    @SerialName("total_qty") @Serializable(with = LenientIntSerializer::class) val totalQty: Int = 0,
    // จำนวนที่รับแล้ว
    @SerialName("received_total") @Serializable(with = LenientNullableIntSerializer::class) val receivedTotal: Int? = null,
    val mark: String? = null,
    @SerialName("sealed_at") val sealedAt: String? = null,
    @SerialName("sealed_by") val sealedBy: String? = null,
    @SerialName("reserved_location_code") val reservedLocationCode: String? = null,
    // % เติมพาเลท; null = ไม่มีค่า
    @SerialName("fill_percent") @Serializable(with = LenientNullableIntSerializer::class) val fillPercent: Int? = null,
    @SerialName("fill_unknown") @Serializable(with = LenientIntSerializer::class) val fillUnknown: Int = 0
) {
    /**
     * These getters have no backing field, so they are not serialized. Each access recomputes
     * them, and a null palletNo falls back to fixed placeholder text.
     */
    val label: String get() = palletNo ?: "พาเลสใหม่"
    // ตำแหน่งที่จองไว้ (reserved_location_code) เมื่อพาเลทมีสถานะ sealed หรือ received, นอกนั้น null
    val waitingSlot: String?
        get() = if (reservedLocationCode != null && (status == "sealed" || status == "received")) reservedLocationCode else null
}
