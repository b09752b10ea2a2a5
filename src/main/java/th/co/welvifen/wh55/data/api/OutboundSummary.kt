package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Summary of an outbound document.
 */
@Serializable
data class OutboundSummary(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    @SerialName("document_no") val documentNo: String = "",
    val status: String = "",
    @SerialName("reference_no") val referenceNo: String? = null,
    @SerialName("recipient_name") val recipientName: String? = null,
    @SerialName("created_by") val createdBy: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    @SerialName("line_count") @Serializable(with = LenientIntSerializer::class) val lineCount: Int = 0,
    @SerialName("picked_qty") @Serializable(with = LenientIntSerializer::class) val pickedQty: Int = 0,
)
