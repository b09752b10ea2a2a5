package th.co.welvifen.wh55.ui.pallet

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

/**
 * Runs when the lifecycle stops or the effect leaves composition and tells the ViewModel to stop.
 */
class PalletReceiveStopOrDisposeEffect(
    private val scope: LifecycleStartStopEffectScope,
    private val viewModel: PalletReceiveViewModel
) : LifecycleStopOrDisposeEffectResult {
    /**
     * Fires on lifecycle stop and on leaving composition alike, so onStop must cope with either
     * trigger.
     */
    override fun runStopOrDisposeEffect() {
        viewModel.onStop()
    }
}
