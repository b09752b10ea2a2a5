package th.co.welvifen.wh55.ui.queue

/**
 * selector ที่คืน null เสมอ — ค่า default ของ `items(...)`
 */
internal object NoKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item maps to the same null.
     */
    override fun invoke(item: Any?): Any? = null
}
