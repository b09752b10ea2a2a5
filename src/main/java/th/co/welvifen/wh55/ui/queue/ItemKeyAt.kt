/*
 * Turns a per-item key selector into a lookup by index; an index outside items throws.
 */
package th.co.welvifen.wh55.ui.queue

/**
 * key ของแถวตาม index: `key(items[index])`
 */
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
