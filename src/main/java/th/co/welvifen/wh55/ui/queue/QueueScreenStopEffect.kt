/*
 * An effect result for the lifecycle start/stop effect: when the lifecycle stops or the effect is
 * disposed, it calls the view model's onStop.
 */
package th.co.welvifen.wh55.ui.queue

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

/**
 * เมื่อ lifecycle stopped หรือ composable dispose → แจ้ง [QueueViewModel.onStop]
 */
class QueueScreenStopEffect(
    private val scope: LifecycleStartStopEffectScope,
    private val viewModel: QueueViewModel,
) : LifecycleStopOrDisposeEffectResult {
    override fun runStopOrDisposeEffect() {
        viewModel.onStop()
    }
}
