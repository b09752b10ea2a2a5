/*
 * Ways scanner input can arrive, each with a label string.
 */
package th.co.welvifen.wh55.data.settings

/** โหมดรับข้อมูลจากสแกนเนอร์ */
enum class ScannerMode(val label: String) {
    AUTO("อัตโนมัติ"),
    BROADCAST("Broadcast"),
    KEYBOARD("Keyboard"),
}
