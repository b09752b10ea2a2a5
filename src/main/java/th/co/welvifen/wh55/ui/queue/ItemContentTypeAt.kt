/*
 * Turns a per-item content-type selector into a lookup by index over items.
 */
package th.co.welvifen.wh55.ui.queue

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
