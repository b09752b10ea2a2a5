package th.co.welvifen.wh55.ui.settings

/** One-shot results emitted to the UI. */
sealed interface SettingsEvent {
    /** Settings persisted. */
    data object Saved : SettingsEvent
}
