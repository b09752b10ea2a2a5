package th.co.welvifen.wh55.scan

/**
 * คีย์ที่ [KeyboardWedge] ใช้ แยกจาก KeyEvent ของ Android
 */
sealed interface WedgeKey {
    /**
     * True only for ACTION_DOWN. Every other action maps to false.
     */
    val down: Boolean

    /** คีย์ที่พิมพ์เป็นอักษรได้ */
    data class Printable(val char: Char, override val down: Boolean) : WedgeKey

    /** Enter/Tab ที่จบก้อนสแกน */
    data class Terminator(override val down: Boolean) : WedgeKey

    /** คีย์ modifier เช่น Shift/Alt/Ctrl */
    data class Modifier(override val down: Boolean) : WedgeKey

    /** คีย์อื่นทั้งหมด */
    data class Other(override val down: Boolean) : WedgeKey
}
