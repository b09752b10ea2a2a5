/*
 * Shared function object that maps every document line to null.
 */
package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.DocumentLine

internal object LineListDefault : (DocumentLine) -> Any? {

    override fun invoke(line: DocumentLine) = null
}
