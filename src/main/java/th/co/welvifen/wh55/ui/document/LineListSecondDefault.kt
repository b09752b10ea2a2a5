/*
 * Function object that returns null for any document line it receives.
 */
package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.DocumentLine

internal object LineListSecondDefault : (DocumentLine) -> Any? {

    override fun invoke(line: DocumentLine) = null
}
