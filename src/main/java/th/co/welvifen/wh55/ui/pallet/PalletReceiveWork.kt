package th.co.welvifen.wh55.ui.pallet

import kotlinx.coroutines.flow.update

/** Run [block], clearing busy in `finally`. */
internal suspend fun PalletReceiveViewModel.work(block: suspend () -> Unit) {
    try {
        block()
    } finally {
        // This runs even if block throws or is cancelled. It only clears busy and never sets it.
        _state.update { it.copy(busy = false) }
    }
}
