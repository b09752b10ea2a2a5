package th.co.welvifen.wh55.ui.pallet

import kotlinx.coroutines.flow.first

/** Plays the scan-error cue on the store path when sound is enabled in the settings. */
internal suspend fun PalletReceiveViewModel.storeSoundCheck() {
    // Settings are read again on every call rather than cached, so turning sound off takes effect
    // at once.
    if (settings.settings.first().soundEnabled) alerts.scanError()
}
