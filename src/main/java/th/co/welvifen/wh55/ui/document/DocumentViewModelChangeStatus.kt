/*
 * Runs the given status call for the document; on success it clears candidates, panel and draft,
 * then reloads from the server with a success banner, and on failure hands off to writeFailed.
 */
package th.co.welvifen.wh55.ui.document

import kotlinx.coroutines.flow.update

import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.data.api.ServerConfig

internal suspend fun DocumentViewModel.changeStatus(
    call: suspend (ServerConfig, Int) -> ApiResult<Document>,
    doc: Document,
) {
    when (val result = call(server(), doc.id)) {
        is ApiResult.Success -> {
            _state.update {
                it.copy(candidates = emptyList(), panel = null, draft = null)
            }
            // reload shows this banner with the refreshed document, or folds its text into the
            // load error if the fetch fails.
            reload(Banner(result.message ?: "บันทึกแล้ว", BannerTone.SUCCESS))
        }
        is ApiResult.Failure -> writeFailed(result)
    }
}
