/*
 * Bundles a status's display text, colour tone and precomputed wait line.
 */
package th.co.welvifen.wh55.ui.queue

data class StatusLabel(
    val text: String,
    val tone: StatusTone,
    /** Computed wait line. */
    val waitLabel: String,
)
