/*
 * Decodes a queue poll reply. Every field has a default, so missing keys still decode. The waiting
 * and review counts are read through LenientIntSerializer.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.Serializable

@Serializable
data class QueueResponse(
    val changed: Boolean = false,
    @Serializable(with = LenientIntSerializer::class) val waiting: Int = 0,
    @Serializable(with = LenientIntSerializer::class) val review: Int = 0,
    val version: String? = null,
    val documents: List<Document> = emptyList(),
)
