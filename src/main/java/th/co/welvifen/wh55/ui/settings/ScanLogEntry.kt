/*
 * Models a log row as either a scan result or a free-text note, each carrying its time string.
 */
package th.co.welvifen.wh55.ui.settings

internal sealed interface ScanLogEntry {
    val time: String
    data class Scan(override val time: String, val value: String, val kind: String, val source: String) : ScanLogEntry
    data class Note(override val time: String, val message: String) : ScanLogEntry
}
