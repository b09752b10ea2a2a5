package th.co.welvifen.wh55.ui.ks

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

/**
 * Tells the view model when the screen stops or leaves composition.
 */
class KsPalletStopOrDisposeEffect(
    private val scope: LifecycleStartStopEffectScope,
    private val viewModel: KsPalletViewModel,
) : LifecycleStopOrDisposeEffectResult {
    /**
     * Runs both when the lifecycle stops and when the effect leaves composition, so onStop covers
     * both cases.
     */
    override fun runStopOrDisposeEffect() = viewModel.onStop()
}
