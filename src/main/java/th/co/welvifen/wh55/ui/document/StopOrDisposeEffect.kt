/*
 * Lifecycle stop-or-dispose result that calls viewModel.onStop when the lifecycle stops or the
 * effect leaves composition.
 */
package th.co.welvifen.wh55.ui.document

import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

internal class StopOrDisposeEffect(
    private val viewModel: DocumentViewModel,
) : LifecycleStopOrDisposeEffectResult {
    override fun runStopOrDisposeEffect() {
        viewModel.onStop()
    }
}
