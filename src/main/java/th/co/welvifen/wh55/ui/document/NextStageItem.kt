/*
 * Draws the document line at the given index as a LineRow with fixed flags and empty callbacks,
 * followed by a divider.
 */
package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import th.co.welvifen.wh55.data.api.DocumentLine

@Composable
fun LazyItemScope.NextStageItem(items: List<DocumentLine>, index: Int) {
    // The index must lie within items, or the list lookup throws.
    val line = items[index]

    LineRow(line, false, true, {}, {})
    HorizontalDivider()
}
