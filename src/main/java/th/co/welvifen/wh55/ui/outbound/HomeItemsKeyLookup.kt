/*
 * Returns key(items[index]), so each list index maps to the key of its element.
 */
package th.co.welvifen.wh55.ui.outbound

private class HomeItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // The index must be a Number; toInt drops any fraction, so 1.7 reads items[1].
        return invoke((index as Number).toInt())
    }

    operator fun invoke(index: Int): Any? = key(items[index])
}
