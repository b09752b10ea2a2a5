/*
 * Resolves an index's content type by looking up that line and passing it to contentType.
 */
package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.DocumentLine

internal class LineListTypeProvider(
    private val contentType: (DocumentLine) -> Any?,
    private val items: List<DocumentLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
