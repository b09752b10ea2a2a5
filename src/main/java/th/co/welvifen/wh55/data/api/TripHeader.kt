package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Header fields of a built trip. */
@Serializable
data class TripHeader(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("document_no") val documentNo: String = "",
    val status: String = "",
    @SerialName("vehicle_plate") val vehiclePlate: String? = null,
    @Serializable(with = LenientIntSerializer::class)
    @SerialName("uses_pallets") val usesPallets: Int = 0,
    // "RL" by default, "RR" for receiving trips.
    @SerialName("document_type") val documentType: String = "RL",
    @SerialName("source_reference") val sourceReference: String? = null,
    @SerialName("vehicle_type") val vehicleType: String? = null,
    @SerialName("short_reason") val shortReason: String? = null,
    /** Configured pallet cap. */
    @Serializable(with = LenientIntSerializer::class)
    @SerialName("max_pallets") val maxPallets: Int = 20,
) {
    /**
     * Exact, case-sensitive match, so only "RR" selects the receiving rule in canBuild. The
     * default "RL" and every other type, including lowercase "rr", fall to the draft rule; status
     * is matched exactly too.
     */
    val isRr: Boolean get() = documentType == "RR"
    /** Building is open while an RR trip is receiving or any other trip is a draft. */
    val canBuild: Boolean get() = if (isRr) status == "receiving" else status == "draft"
}
