/*
 * Pairs a display label with a broadcast intent action and extra key.
 */
package th.co.welvifen.wh55.data.settings

data class BroadcastPreset(val label: String, val action: String, val extra: String)
