package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.CountMode
import th.co.welvifen.wh55.data.api.DocumentLine

/**
 * The counting panel's local state: which line is open, the [CountMode]
 * it was opened in, and what's been typed so far.
 */
data class CountPanel(
    val line: DocumentLine,
    val mode: CountMode,
    val input: String = "",
)
