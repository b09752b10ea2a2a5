/*
 * Draws the list row at a given index as a RoundRow with dispatch actions hidden, and clicking it
 * opens that summary's document through the view model.
 */
package th.co.welvifen.wh55.ui.outbound

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import th.co.welvifen.wh55.data.api.OutboundSummary

internal class HomeItemsRoundRowSecondary(
    private val items: List<OutboundSummary>,
    private val viewModel: OutboundViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        RoundRow(
            summary = item,
            showDispatchActions = false,
            onClick = remember(viewModel, item) { HomeOpenDocumentPlain(viewModel, item) },
        )
    }
}
