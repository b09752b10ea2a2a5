/*
 * Supplies a lifecycle resume-pause effect result whose pause or dispose step has no work, and it
 * ignores the given scope.
 */
package th.co.welvifen.wh55.ui.ks

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class KsTripsPauseOrDisposeEffect(
    scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to release on pause or dispose.
    }
}
