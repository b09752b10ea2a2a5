package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 1 trip (ช่องตัวเลขอ่านด้วย LenientIntSerializer) */
@Serializable
data class KsTrip(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("document_no") val documentNo: String = "",
    val status: String = "",
    @SerialName("vehicle_plate") val vehiclePlate: String? = null,
    @Serializable(with = LenientIntSerializer::class) @SerialName("line_count") val lineCount: Int = 0,
    @Serializable(with = LenientIntSerializer::class) @SerialName("expected_qty") val expectedQty: Int = 0,
    @Serializable(with = LenientIntSerializer::class) val pallets: Int = 0,
    @SerialName("vehicle_type") val vehicleType: String? = null,
    @Serializable(with = LenientIntSerializer::class) @SerialName("max_pallets") val maxPallets: Int = 20,
    /** เหตุผล short */
    @SerialName("short_reason") val shortReason: String? = null,
)
