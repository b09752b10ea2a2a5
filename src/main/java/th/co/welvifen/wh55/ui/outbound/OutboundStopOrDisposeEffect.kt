package th.co.welvifen.wh55.ui.outbound

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

/**
 * Returned from the start block, so onStop runs once per start, whether ended by stop or disposal.
 */
internal class OutboundStopOrDisposeEffect(
    private val scope: LifecycleStartStopEffectScope,
    private val viewModel: OutboundViewModel,
) : LifecycleStopOrDisposeEffectResult {
    override fun runStopOrDisposeEffect() {
        // Runs when the lifecycle stops or the effect leaves composition.
        viewModel.onStop()
    }
}
