/*
 * Serializable pair of outbound summary lists, split into open and recent.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.Serializable

/**
 * Either list missing from the input decodes as an empty list.
 */
@Serializable data class OutboundOverview(
    val open: List<OutboundSummary> = emptyList(),
    val recent: List<OutboundSummary> = emptyList(),
)
