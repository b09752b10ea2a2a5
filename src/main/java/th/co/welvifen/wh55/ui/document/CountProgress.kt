package th.co.welvifen.wh55.ui.document

/**
 * Counting progress of a document: confirmed lines out of all lines, and
 * received quantity against expected quantity.
 */
data class CountProgress(
    val confirmedLines: Int,
    val totalLines: Int,
    val receivedQty: Int,
    val expectedQty: Int,
) {
    /** True once there is at least one line and every line is confirmed. */
    val allConfirmed: Boolean get() = totalLines > 0 && confirmedLines == totalLines
}
