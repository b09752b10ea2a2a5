/*
 * Maps an index to a content type by applying contentType to the line at that position.
 */
package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.DocumentLine

internal class LineListSecondTypeProvider(
    private val contentType: (DocumentLine) -> Any?,
    private val items: List<DocumentLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
