/*
 * Turns a lazy-list index into a key by passing the line at that position to key.
 */
package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.DocumentLine

internal class LineListKeyProvider(
    private val key: (DocumentLine) -> Any,
    private val items: List<DocumentLine>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
