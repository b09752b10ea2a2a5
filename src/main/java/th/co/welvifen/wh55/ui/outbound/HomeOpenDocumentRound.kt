/*
 * Click handler bound to one summary; invoking it asks the view model to open the document with
 * that summary's id.
 */
package th.co.welvifen.wh55.ui.outbound

import th.co.welvifen.wh55.data.api.OutboundSummary

internal class HomeOpenDocumentRound(
    private val viewModel: OutboundViewModel,
    private val summary: OutboundSummary,
) : () -> Unit {
    override fun invoke() = viewModel.openDocument(summary.id)
}
