/*
 * Draws a bordered Compose card for one Pallet: a heading picked by document prefix, the label,
 * the sequence number and an optional MarkBox, then the reserved slot or the location, the vehicle
 * and confirmation fields, one row per item and a right-aligned summary. PalletLabel builds its
 * parts from MarkBox and the private Field, and uses dateTime to turn sealedAt into Thai local
 * time. A non-null receivedTotal adds a received column and the "(sent / received)" note. The
 * summary appends receivedTotal only when it differs from totalQty, so 120 sent and 118 received
 * shows both totals, while 120 and 120 shows one.
 */
package th.co.welvifen.wh55.ui.pallet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import th.co.welvifen.wh55.data.api.Pallet
import th.co.welvifen.wh55.ui.common.LinedList
import th.co.welvifen.wh55.ui.common.ErrorRed
import th.co.welvifen.wh55.ui.queue.formatNumber
import th.co.welvifen.wh55.ui.queue.parseServerTime
import java.util.Calendar
import java.util.TimeZone

/**
 * ใบแปะพาเลส: หัว (ประเภท, ป้าย, ลำดับพาเลส + เลขบนพาเลส), ช่องที่จองไว้หรือที่วาง,
 * ทะเบียนรถ / ผู้ยืนยัน, รายการสินค้า (ส่ง / รับจริง) และสรุปยอด
 */
val MarkOrange = Color(0xFF9A3412)
val MarkOrangeLight = Color(0xFFFFF7ED)

@Composable
fun PalletLabel(pallet: Pallet, modifier: Modifier = Modifier) {
    // The flag comes from the pallet's receivedTotal, not from each item, so once it is true every
    // row gets a received cell, and rows whose receivedQty is null show "-".
    val received = pallet.receivedTotal != null

    Column(
        modifier.fillMaxWidth().border(2.dp, Color(0xFF1E293B), RoundedCornerShape(10.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Only document numbers starting with "RR" get the factory heading; every other
                // value, including an empty one, gets the heading for warehouse 55.
                Text(
                    if (pallet.documentNo.startsWith("RR")) "ใบแปะพาเลส · ของจากโรงงาน" else "ใบแปะพาเลส · ส่งไปคลัง 55",
                    color = Color.Gray, style = MaterialTheme.typography.labelSmall,
                )
                Text(text = pallet.label, fontSize = 24.sp, fontWeight = FontWeight.Black)
                Text(
                    "พาเลสที่ ${pallet.seqNo} ของ ${pallet.documentNo}",
                    style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold,
                )
            }
            // The weight(1f) on the text column pushes this box to the right edge; when mark is
            // null the header column takes the full width.
            pallet.mark?.let { MarkBox(mark = it) }
        }
        HorizontalDivider(thickness = 2.dp, color = Color(0xFF1E293B))
        // A reserved slot takes priority and hides the location line below, even when locationCode
        // is set.
        pallet.waitingSlot?.let {
            Row(
                modifier = Modifier.fillMaxWidth().border(2.dp, Color(0xFF93C5FD), RoundedCornerShape(8.dp))
                    .background(Color(0xFFEFF6FF), RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("ไปวางที่ (จองช่องไว้แล้ว)", style = MaterialTheme.typography.labelMedium, color = Color(0xFF1D4ED8),
                    modifier = Modifier.weight(1f))
                Text(it, fontSize = 24.sp, fontWeight = FontWeight.Black, color = Color(0xFF1E3A8A))
            }
        }
        // ไม่มีช่องจอง → แสดงที่วางปัจจุบัน (หรือที่เคยวางถ้าพาเลสว่างแล้ว)
        if (pallet.waitingSlot == null && pallet.locationCode != null) {
            // Only the status "emptied" selects the "was placed at" wording; any other status
            // value reads as "is placed at".
            Text(
                "${if (pallet.status == "emptied") "เคยวางที่ " else "วางอยู่ที่ "}${pallet.locationCode}",
                color = Color(0xFF047857), fontWeight = FontWeight.Bold,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("ทะเบียนรถ", pallet.vehiclePlate ?: "-", Modifier.weight(1f))
            // The weights 1:2 give the plate one third of the row. Null parts are dropped before
            // joining, so a time and a name give "time · name", a name alone gives just the name,
            // and neither gives "-".
            Field(
                "ยืนยันพาเลส",
                listOfNotNull(dateTime(pallet.sealedAt), pallet.sealedBy).joinToString(" · ").ifEmpty { "-" },
                Modifier.weight(2f),
            )
        }
        LinedList(pallet.items) { item ->
            Column(Modifier.weight(1f)) {
                Text(item.productCode, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    item.productName, style = MaterialTheme.typography.bodySmall,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
            // The fixed 48dp width keeps the sent and received columns lined up across rows,
            // whatever the product text length.
            Text(
                formatNumber(item.qty), Modifier.width(48.dp),
                fontWeight = FontWeight.Bold, textAlign = TextAlign.End,
            )
            if (received) {
                val receivedQty = item.receivedQty
                // A received quantity is shown red only when it is present and differs from the
                // sent one: qty 10 with 8 received gives a red "8", 10 with 10 gives a green "10",
                // and a missing value gives a green "-".
                Text(
                    receivedQty?.let { formatNumber(it) } ?: "-",
                    Modifier.width(48.dp),
                    color = if (receivedQty != null && receivedQty != item.qty) ErrorRed else Color(0xFF047857),
                    fontWeight = FontWeight.Black, textAlign = TextAlign.End,
                )
            }
        }
        // สรุป
        Text(
            "${pallet.items.size} SKU · รวม ${formatNumber(pallet.totalQty)} ชิ้น" +
                (pallet.receivedTotal?.takeIf { it != pallet.totalQty }?.let { " · รับจริง ${formatNumber(it)}" } ?: "") +
                (if (received) "  (ส่ง / รับจริง)" else ""),
            Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold, textAlign = TextAlign.End,
        )
    }
}

/** กล่องเลขบนพาเลส (กรอบส้ม) — big = ตัวเลขใหญ่ */
@Composable
fun MarkBox(mark: String, big: Boolean = false) {
    // The big flag only switches the number between 56sp and 26sp; PalletLabel uses the default
    // small size.
    Column(
        Modifier.border(2.dp, Color(0xFFFB923C), RoundedCornerShape(8.dp))
            .background(MarkOrangeLight, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("เลขบนพาเลส", color = MarkOrange, style = MaterialTheme.typography.labelSmall)
        Text(
            mark, color = MarkOrange, fontSize = if (big) 56.sp else 26.sp, fontWeight = FontWeight.Black,
        )
    }
}

/**
 * Shows a small grey caption above a bold value; callers pass "-" themselves when there is no
 * value.
 */
@Composable
private fun Field(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
        Text(value, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
    }
}


/** เวลาจากเซิร์ฟเวอร์ → "d/M/พ.ศ. HH:mm" (เวลาไทย) */
fun dateTime(value: String?): String? {
    // A null value returns null here, so listOfNotNull in PalletLabel drops the time part instead
    // of printing it.
    val millis = value?.let { parseServerTime(it) } ?: return null
    // The Bangkok zone fixes the fields to Thai time whatever the device zone is. MONTH is
    // zero-based, hence +1, and +543 turns the Gregorian year into the Buddhist era, so 5 March
    // 2024 09:07 becomes "5/3/2567 09:07", with day and month unpadded.
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Bangkok")).apply { timeInMillis = millis }
    return "%d/%d/%d %02d:%02d".format(
        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR) + 543,
        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
    )
}
