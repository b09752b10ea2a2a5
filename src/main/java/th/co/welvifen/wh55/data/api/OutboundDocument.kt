/*
 * Models one outbound document as decoded from the API, where snake_case wire keys map to the
 * Kotlin properties and the numeric counts are read through LenientIntSerializer. Every property
 * has a default, so a payload that leaves out a key still decodes.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A เบิกสินค้า (outbound) document. */
@Serializable
data class OutboundDocument(
    @Serializable(LenientIntSerializer::class) val id: Int = 0,
    @SerialName("document_no") val documentNo: String = "",
    /** Wire `status`; `"draft"` marks an open document. */
    val status: String = "",
    @SerialName("reference_no") val referenceNo: String? = null,
    @SerialName("recipient_name") val recipientName: String? = null,
    @SerialName("created_by") val createdBy: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    val lines: List<OutboundLine> = emptyList(),
    @SerialName("line_count") @Serializable(LenientIntSerializer::class) val lineCount: Int = 0,
    @SerialName("picked_qty") @Serializable(LenientIntSerializer::class) val pickedQty: Int = 0,
) {
    /**
     * The check is recomputed from status on each read and is a case-sensitive exact match, so
     * "Draft" or a missing status (default "") gives false.
     */
    val open: Boolean get() = status == "draft"
}
