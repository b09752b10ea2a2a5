/*
 * Groups the app's settings into one immutable value, with defaults for everything except the
 * server URL. The default broadcast action and extra come from the first entry of
 * BroadcastPresets. Reading server builds a new ServerConfig each time, and a token that is blank
 * after trimming becomes null.
 */
package th.co.welvifen.wh55.data.settings

import th.co.welvifen.wh55.data.api.ServerConfig

/**
 * Only serverUrl is required; the defaults leave configured false, use AUTO scanner mode and keep
 * sound on.
 */
data class AppSettings(
    val serverUrl: String,
    val deviceToken: String = "",
    val scannerMode: ScannerMode = ScannerMode.AUTO,
    val broadcastAction: String = BroadcastPresets.first().action,
    val broadcastExtra: String = BroadcastPresets.first().extra,
    val soundEnabled: Boolean = true,
    val configured: Boolean = false,
    val homeMode: HomeMode = HomeMode.WH55,
) {
    /** A blank device token is sent as no token at all. */
    val server get() = ServerConfig(
        serverUrl,
        deviceToken.trim().ifEmpty { null },
    )
}

/**
 * The first entry supplies the default broadcastAction and broadcastExtra, so reordering the list
 * changes those defaults.
 */
val BroadcastPresets = listOf(
    BroadcastPreset("Urovo", "android.intent.ACTION_DECODE_DATA", "barcode_string"),
    BroadcastPreset("iData / Chainway", "android.intent.action.SCANRESULT", "value"),
    BroadcastPreset("เครื่องจีนทั่วไป", "com.android.server.scannerservice.broadcast", "scannerdata"),
    BroadcastPreset("Newland", "nlscan.action.SCANNER_RESULT", "SCAN_BARCODE1"),
    BroadcastPreset("Zebra DataWedge", "th.co.welvifen.wh55.SCAN", "com.symbol.datawedge.data_string"),
)
