/*
 * One scanned value tagged with its data kind and input source.
 */
package th.co.welvifen.wh55.scan

data class ScanEvent(
    val value: String,
    val kind: ScanKind,
    val source: ScanSource,
)
