package th.co.welvifen.wh55.ui.queue

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

import th.co.welvifen.wh55.data.api.Document

/**
 * สถานะ wire → ข้อความ + tone + ป้ายเวลารอ · สถานะที่ไม่รู้จักแสดงตามตัว (GRAY)
 */
internal fun statusLabel(status: String): StatusLabel = when (status) {
    "receiving" -> StatusLabel("คลัง 55 กำลังรับ", StatusTone.BLUE, "เริ่มนับมาแล้ว")
    "review" -> StatusLabel("รอตรวจผลต่าง", StatusTone.RED, "ค้างผลต่างมาแล้ว")
    "completed" -> StatusLabel("รับครบแล้ว", StatusTone.GREEN, "รับครบเมื่อ")
    "in_transit" -> StatusLabel("ระหว่างขนส่ง", StatusTone.AMBER, "ออกจาก KS มาแล้ว")
    "ks-draft" -> StatusLabel("กำลังยิงพาเลส", StatusTone.GRAY, "เริ่มเมื่อ")
    "ks-ready" -> StatusLabel("พร้อมส่ง", StatusTone.BLUE, "พร้อมส่งมาแล้ว")
    "ready" -> StatusLabel("พร้อมตรวจรับ", StatusTone.VIOLET, "รอตรวจรับมาแล้ว")
    else -> StatusLabel(status, StatusTone.GRAY, "รอมาแล้ว")
}

/**
 * map สถานะ `draft`/`ready` เป็น `ks-draft`/`ks-ready` ของ [statusLabel] · ค่าอื่นคืนตามเดิม
 */
internal fun ksStatus(status: String): String = when (status) {
    "draft" -> "ks-draft"
    "ready" -> "ks-ready"
    else -> status
}

/** คู่ค้า/ต้นทาง — sourceWarehouseName ?: sourceName (ที่ไม่ว่าง) · fallback ตาม type */
internal fun partyOf(doc: Document): String =
    doc.sourceWarehouseName?.takeIf { it.isNotBlank() }
        ?: doc.sourceName?.takeIf { it.isNotBlank() }
        ?: if (doc.documentType == "RL") "คลัง KS" else "โรงงาน"

/** กำลังนับอยู่ (receiving/review) */
internal fun Document.isCounting() = status == "receiving" || status == "review"

/** ส่วนต่างที่นับ: ยอดนับ − แจ้ง (+เกิน / −ขาด / ตรง) */
internal fun Document.variance() = receivedQty - expectedQty

/**
 * เวลาที่เริ่มรอ ซึ่ง waitedText ใช้วัด:
 * - กำลังนับ: receivingStartedAt (ไม่มี → shippedAt)
 * - in_transit: shippedAt
 * - อื่น ๆ: readyAt
 */
internal fun Document.waitingSince(): String? = when {
    // A counting document with no recorded receiving start falls back to shippedAt, so the row
    // still shows a wait.
    isCounting() -> receivingStartedAt ?: shippedAt
    status == "in_transit" -> shippedAt
    else -> readyAt
}

/** "{waitLabel} {duration}" ของแถว — ไม่มีเวลาหรือ parse ไม่ผ่าน → null → ไม่แสดง */
internal fun waitedText(doc: Document, nowMillis: Long): String? {
    val since = doc.waitingSince() ?: return null
    val sinceMillis = parseServerTime(since) ?: return null
    return "${statusLabel(doc.status).waitLabel} ${formatDuration(nowMillis - sinceMillis)}"
}

/** elapsed ไทย — ใต้ 1 ชม. = นาที, ใต้ 24 ชม. = ชม.+นาที, เกินนั้น = วัน+ชม. */
internal fun formatDuration(elapsedMillis: Long): String {
    // Rounds to the nearest minute and clamps a negative elapsed time to 0. For example, 150 min
    // gives "2 ชม. 30 นาที" and 1,500 min gives "1 วัน 1 ชม.", with the minutes dropped.
    val min = max(0L, Math.round(elapsedMillis / 60_000.0))
    if (min < 60) return "$min นาที"
    val hr = min / 60
    if (hr < 24) return "$hr ชม. ${min % 60} นาที"
    return "${hr / 24} วัน ${hr % 24} ชม."
}

/**
 * "yyyy-MM-dd HH:mm:ss" ตามเวลา Asia/Bangkok → epoch ms · ไม่ขึ้นกับโซนเวลาของอุปกรณ์
 * · parse ไม่ผ่าน → null
 */
internal fun parseServerTime(text: String): Long? {
    // A new formatter is built on every call because SimpleDateFormat is not thread-safe, so none
    // is shared.
    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("Asia/Bangkok")
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        isLenient = false
    }
    return try {
        // trim allows surrounding whitespace. parse(String) ignores trailing text after the
        // seconds field.
        fmt.parse(text.trim())?.time
    } catch (_: ParseException) {
        null
    }
}

/** จำนวนเต็มคั่นพันแบบ en-US `1,234` */
internal fun formatNumber(value: Int): String =
    NumberFormat.getIntegerInstance(Locale.US).format(value)
