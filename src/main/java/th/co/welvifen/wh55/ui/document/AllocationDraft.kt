package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.DocumentLine
import th.co.welvifen.wh55.data.api.LocationOption

/**
 * An in-progress allocation: the line being placed, what the worker has
 * typed, and — once resolved — the matched location, the candidate list for
 * a free-text search, a pending override prompt, and the suggested
 * locations ([suggestions]).
 */
data class AllocationDraft(
    val line: DocumentLine,
    val input: String,
    val location: LocationOption? = null,
    val options: List<LocationOption>? = null,
    val searching: Boolean = false,
    val override: OverridePrompt? = null,
    /**
     * Suggested candidate locations, most relevant first. Null means there
     * is no suggestion to fall back to.
     */
    val suggestions: List<LocationOption>? = null,
) {
    /**
     * The line's own zone; falls back to the zone derived from the
     * suggested locations.
     */
    val zone: ProductZone?
        get() = line.zone ?: suggestions?.let(::productZoneOf)

    /** The first suggested location, if any. */
    val topSuggestion: LocationOption?
        get() = suggestions?.firstOrNull()
}
