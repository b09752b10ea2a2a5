/*
 * Generic index-to-content-type adapter that applies contentType to the item at that index.
 */
package th.co.welvifen.wh55.ui.document

internal class NextStageTypeProvider<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
