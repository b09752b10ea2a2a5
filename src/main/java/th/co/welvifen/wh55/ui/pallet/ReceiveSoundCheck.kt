package th.co.welvifen.wh55.ui.pallet

import kotlinx.coroutines.flow.first

/** Plays the scan-error cue on the receive path when sound is enabled in the settings. */
internal suspend fun PalletReceiveViewModel.receiveSoundCheck() {
    // Reads one settings value per call, so a sound toggle applies to the next error.
    if (settings.settings.first().soundEnabled) alerts.scanError()
}
