/*
 * Draws one indexed row of a lazy document-line list, then a divider, taking the busy flag from
 * the shared UI state.
 */
package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import th.co.welvifen.wh55.data.api.DocumentLine

internal class LineListItem(
    private val items: List<DocumentLine>,
    private val state: DocumentUiState,
    private val viewModel: DocumentViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val line = items[index]
        // The receive control is hidden here, and a primary tap passes this line to pickCandidate.
        LineRow(
            line = line,
            showReceive = false,
            busy = state.busy,
            onPrimary = { viewModel.pickCandidate(line) },
            onSecondary = {},
        )
        HorizontalDivider()
    }
}
