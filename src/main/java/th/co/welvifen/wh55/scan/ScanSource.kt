/*
 * Paths a scan can arrive by, each with a display label.
 */
package th.co.welvifen.wh55.scan

/** ที่มาของสแกน */
enum class ScanSource(val label: String) {
    BROADCAST("Broadcast"),
    KEYBOARD("Keyboard"),
}
