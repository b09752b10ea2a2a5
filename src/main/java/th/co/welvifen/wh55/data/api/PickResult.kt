package th.co.welvifen.wh55.data.api

/**
 * Result of a pick: the document plus whether a slot was freed.
 */
data class PickResult(
    val document: OutboundDocument,
    val slotFreed: Boolean,
)
