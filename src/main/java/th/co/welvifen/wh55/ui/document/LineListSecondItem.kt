/*
 * Draws one indexed row of the second document-line list with its receive control shown, then a
 * divider.
 */
package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import th.co.welvifen.wh55.data.api.DocumentLine

internal class LineListSecondItem(
    private val items: List<DocumentLine>,
    private val state: DocumentUiState,
    private val viewModel: DocumentViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val line = items[index]
        // A primary tap edits the line, and a secondary tap calls receiveZero on it.
        LineRow(
            line = line,
            showReceive = true,
            busy = state.busy,
            onPrimary = { viewModel.editLine(line) },
            onSecondary = { viewModel.receiveZero(line) },
        )
        HorizontalDivider()
    }
}
