/*
 * Holds allocated and received quantities plus the count of lines still left.
 */
package th.co.welvifen.wh55.ui.document

data class AllocationProgress(
    val allocatedQty: Int,
    val receivedQty: Int,
    val linesLeft: Int,
)
