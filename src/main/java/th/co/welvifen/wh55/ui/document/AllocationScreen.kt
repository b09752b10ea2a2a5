package th.co.welvifen.wh55.ui.document

/**
 * Preset Thai reason texts; private, so only this file can use them.
 */
private val QuickReasons = listOf("หัวหน้าอนุมัติหน้างาน", "ช่องในโซนเต็ม", "สินค้าล็อตเดียวกัน")
