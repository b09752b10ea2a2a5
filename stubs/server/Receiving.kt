/*
 * Test stand-in for the wh55 warehouse server: the Wh55Api routes (non-pallet receiving: queue,
 * counting, allocation with the zone/PIN rule, finalize). This is NOT the real server.
 */
package stubserver

import kotlin.math.ceil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// ---------------------------------------------------------------- JSON views

fun State.allocationJson(a: Allocation): JsonObject = buildJsonObject {
    val loc = location(a.locationId)
    put("id", a.id); put("line_id", a.lineId); put("location_id", a.locationId); put("pallet_no", a.palletNo)
    put("qty", a.qty); put("override_used", if (a.overrideUsed) 1 else 0); opt("override_reason", a.overrideReason)
    opt("committed_at", a.committedAt); put("location_code", loc?.code ?: ""); opt("zone_code", loc?.zone)
}

fun State.lineJson(d: Doc, l: Line): JsonObject = buildJsonObject {
    val p = product(l.productId)
    put("id", l.id); put("document_id", d.id); put("line_no", l.lineNo); put("product_id", l.productId)
    put("product_code_snapshot", l.code); put("product_name_snapshot", l.name); opt("barcode_snapshot", l.barcode)
    put("expected_qty", l.expectedQty); put("received_qty", l.receivedQty); opt("received_confirmed_at", l.confirmedAt)
    opt("units_per_pallet", p?.unitsPerPallet); opt("zone_primary", p?.zonePrimary); opt("zone_secondary", p?.zoneSecondary)
    put("allocations", JsonArray(l.allocations.map { allocationJson(it) }))
    put("allocated_qty", l.allocatedQty)
    // remaining_qty only once counting is over, so the client never sees "allocation complete" while counting.
    if (d.allocating || (d.status == "completed" && d.receivingCountedAt != null)) {
        val rem = if (d.status == "completed") 0 else l.remainingQty
        put("remaining_qty", rem)
        p?.unitsPerPallet?.takeIf { it > 0 }?.let { put("suggested_pallets", ceil(rem.toDouble() / it).toInt()) }
    }
}

/** Pallet-trip totals come from its live pallets (sealed and later), one "line" per product. */
private fun State.palletTotals(d: Doc): IntArray {
    val live = palletsOf(d).filter { it.status in setOf("sealed", "received", "stored", "emptied") }
    val byProduct = live.flatMap { p -> p.items.map { p to it } }.groupBy { it.second.productId }
    val confirmed = byProduct.count { (_, l) -> l.all { it.first.status != "sealed" } }
    val expected = live.sumOf { it.totalQty }
    val received = live.filter { it.status != "sealed" }.sumOf { p -> p.items.sumOf { p.stockQty(it) } }
    return intArrayOf(byProduct.size, confirmed, expected, received)
}

fun State.docJson(d: Doc, withLines: Boolean, scannedPalletId: Int = 0): JsonObject = buildJsonObject {
    put("id", d.id); put("document_type", d.type); put("document_no", d.no); put("status", d.status)
    opt("source_warehouse_name", d.sourceWarehouseName); opt("source_name", d.sourceName); opt("vehicle_plate", d.vehiclePlate)
    opt("ready_at", d.readyAt); opt("shipped_at", d.shippedAt); opt("receiving_started_at", d.receivingStartedAt)
    opt("receiving_counted_at", d.receivingCountedAt); opt("completed_at", d.completedAt)
    opt("destination_warehouse_name", d.destinationWarehouseName)
    if (d.usesPallets) {
        val t = palletTotals(d)
        put("line_count", t[0]); put("confirmed_lines", t[1]); put("expected_qty", t[2]); put("received_qty", t[3])
    } else {
        put("line_count", d.lines.size); put("confirmed_lines", d.lines.count { it.confirmedAt != null })
        put("expected_qty", d.lines.sumOf { it.expectedQty }); put("received_qty", d.lines.sumOf { it.receivedQty })
    }
    if (withLines) put("lines", JsonArray(if (d.usesPallets) emptyList() else d.lines.map { lineJson(d, it) }))
    put("uses_pallets", if (d.usesPallets) 1 else 0)
    put("scanned_pallet_id", scannedPalletId)
}

// ---------------------------------------------------------------- queue and open

private fun State.inQueue(d: Doc): Boolean {
    if (d.status == "completed") return withinHours(d.completedAt, 24)
    return when {
        !d.usesPallets -> d.status in setOf("in_transit", "ready", "receiving", "review")
        d.isRr -> d.status == "receiving"
        else -> d.status in setOf("in_transit", "receiving") // a KS trip shows up once shipped
    }
}

private val QUEUE_RANK = mapOf("review" to 0, "receiving" to 1, "in_transit" to 2, "ready" to 3, "completed" to 4)

fun State.receiveQueue(c: Ctx): Reply {
    val list = docs.filter { inQueue(it) }.sortedWith(
        compareBy<Doc> { QUEUE_RANK[it.status] ?: 9 }
            .thenBy { if (it.status == "completed") "" else it.receivingStartedAt ?: it.shippedAt ?: it.readyAt ?: "" }
            .thenByDescending { if (it.status == "completed") it.completedAt ?: "" else "" }
            .thenBy { it.id },
    )
    val documents = JsonArray(list.map { docJson(it, withLines = false) })
    val waiting = list.count { it.status == "in_transit" || it.status == "ready" }
    val review = list.count { it.status == "review" }
    val version = sha256Hex("$waiting|$review|$documents".toByteArray()).take(16)
    val changed = c.query["version"] != version
    return Reply(
        hasData = false,
        extras = mapOf(
            "changed" to JsonPrimitive(changed), "waiting" to JsonPrimitive(waiting), "review" to JsonPrimitive(review),
            "version" to JsonPrimitive(version), "documents" to if (changed) documents else JsonArray(emptyList()),
        ),
    )
}

/** A doc number, a URL carrying one, a pallet label/URL or a pallet mark → (document, scanned pallet id). */
fun State.resolveDocument(raw: String): Pair<Doc, Int>? {
    val q = cleanCode(raw)
    if (q.isEmpty()) return null
    normalizeDocumentNo(q)?.let { no -> docs.find { it.no.equals(no, true) }?.let { return it to 0 } }
    docs.find { it.no.equals(q, true) }?.let { return it to 0 }
    normalizePalletLabel(q)?.let { no -> palletByNo(no)?.let { p -> return needDoc(p.documentId) to p.id } }
    palletByMark(q)?.let { p -> return needDoc(p.documentId) to p.id }
    return null
}

/** `102-1`, `RL-102/1` → the pallet with that document number and seq; live documents win a tie. */
fun State.palletByMark(raw: String): Pallet? {
    val m = MARK.matchEntire(cleanCode(raw)) ?: return null
    val type = m.groupValues[1].uppercase().ifEmpty { null }
    val num = m.groupValues[2].toInt(); val seq = m.groupValues[3].toInt()
    return pallets.filter { p ->
        val d = doc(p.documentId) ?: return@filter false
        p.seqNo == seq && docNumberInt(d.no) == num && (type == null || d.type == type)
    }.sortedWith(compareBy<Pallet> { if (it.status == "cancelled") 1 else 0 }
        .thenBy { if (doc(it.documentId)!!.status in setOf("completed", "cancelled")) 1 else 0 }
        .thenByDescending { it.id })
        .firstOrNull()
}

fun State.receiveDocument(c: Ctx): Reply {
    val q = c.q("q")
    val (d, palletId) = resolveDocument(q) ?: fail(404, "ไม่พบเอกสาร ${cleanCode(q)}")
    return Reply(docJson(d, withLines = true, scannedPalletId = palletId))
}

fun State.receiveDetail(c: Ctx): Reply = Reply(docJson(needDoc(c.qInt("document_id")), withLines = true))

// ---------------------------------------------------------------- counting

private fun Doc.needPlain() { if (usesPallets) fail(422, "เอกสาร $no เป็นเที่ยวพาเลส · ใช้หน้ารับพาเลส") }

fun State.receiveBegin(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    d.needPlain()
    val ok = d.status == "in_transit" || (d.status == "ready" && d.isRr)
    if (!ok) fail(422, "เอกสาร ${d.no} สถานะ${th(d.status)} · เริ่มรับไม่ได้")
    d.status = "receiving"; d.receivingStartedAt = nowStr(); d.receivingCountedAt = null
    return Reply(docJson(d, true), "เริ่มรับ ${d.no} แล้ว · ยิงสินค้าเพื่อนับ")
}

fun State.findLine(c: Ctx): Reply {
    val d = needDoc(c.qInt("document_id"))
    val q = cleanCode(c.q("q"))
    if (q.isEmpty()) fail(422, "ยิงหรือพิมพ์รหัสสินค้าก่อน")
    val exact = d.lines.filter { it.code.equals(q, true) || (it.barcode != null && it.barcode.equals(q, true)) }
    val found = exact.ifEmpty {
        d.lines.filter { it.code.contains(q, true) || it.name.contains(q, true) || (it.barcode?.contains(q, true) == true) }
    }
    return Reply(JsonArray(found.map { lineJson(d, it) }), if (found.isEmpty()) "ไม่พบ $q ในเอกสาร ${d.no}" else null)
}

fun State.saveCount(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    d.needPlain()
    if (!d.counting) fail(422, "เอกสาร ${d.no} ไม่อยู่ในขั้นนับ (สถานะ${th(d.status)})")
    val lineId = c.bInt("line_id")
    val l = d.lines.find { it.id == lineId } ?: fail(404, "ไม่พบรายการ #$lineId ในเอกสาร ${d.no}")
    val qty = c.bInt("received_qty")
    if (qty < 0 || qty > 999_999) fail(422, "จำนวน $qty ของ ${l.code} ไม่ถูกต้อง")
    when (val mode = c.bStr("mode") ?: "replace") {
        "add" -> l.receivedQty += qty
        "replace" -> l.receivedQty = qty
        else -> fail(422, "ไม่รู้จักโหมด $mode")
    }
    l.confirmedAt = nowStr()
    return Reply(lineJson(d, l), "${l.code} นับได้ ${l.receivedQty} จาก ${l.expectedQty}")
}

fun State.finishCount(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    d.needPlain()
    if (!d.counting) fail(422, "เอกสาร ${d.no} ไม่อยู่ในขั้นนับ (สถานะ${th(d.status)})")
    val open = d.lines.filter { it.confirmedAt == null }
    if (open.isNotEmpty()) fail(422, "ยังไม่ได้นับ ${open.size} รายการ: ${open.joinToString { it.code }}")
    val off = d.lines.filter { it.receivedQty != it.expectedQty }
    val msg = if (off.isNotEmpty()) {
        d.status = "review"
        "ยอดไม่ตรง ${off.size} รายการ (${off.joinToString { it.code }}) · ส่ง ${d.no} ให้หัวหน้าตรวจ"
    } else {
        d.receivingCountedAt = nowStr()
        "นับครบ ${d.no} แล้ว · เลือกช่องเก็บ"
    }
    return Reply(docJson(d, true), msg)
}

/** Not used by the app: a supervisor accepts the counted quantities of a document in review. */
fun State.adminReviewAccept(c: Ctx): Reply {
    if (c.user?.isSupervisor != true) fail(403, "เฉพาะหัวหน้าเท่านั้น")
    val d = needDoc(c.bInt("document_id"))
    if (d.status != "review") fail(422, "เอกสาร ${d.no} ไม่ได้รอตรวจ (สถานะ${th(d.status)})")
    d.status = "receiving"; d.receivingCountedAt = nowStr()
    return Reply(docJson(d, true), "อนุมัติยอดนับ ${d.no} แล้ว")
}

// ---------------------------------------------------------------- allocation

private fun State.locationOption(loc: Location, p: Product?): JsonObject = buildJsonObject {
    val here = stockAt(loc.id)
    val open = openAllocationsAt(loc.id)
    val reserver = reservingPallet(loc.id)
    put("id", loc.id); put("location_code", loc.code); put("zone_code", loc.zone)
    put("total_qty", here.sumOf { it.qty })
    put("product_qty", here.filter { it.productId == p?.id }.sumOf { it.qty })
    put("sku_count", here.map { it.productId }.distinct().size)
    opt("product_names", here.mapNotNull { product(it.productId)?.name }.distinct().joinToString(", ").ifEmpty { null })
    opt("primary_zone_code", p?.zonePrimary); opt("secondary_zone_code", p?.zoneSecondary)
    put("assignment_status", if (p?.zonePrimary != null) "assigned" else "unassigned")
    val reservedQty = open.sumOf { it.second.qty } + (reserver?.totalQty ?: 0)
    val reservedSkus = (open.map { it.first.productId } + (reserver?.items?.map { it.productId } ?: emptyList())).distinct().size
    put("reserved_qty", reservedQty); put("reserved_skus", reservedSkus)
}

private fun State.isEmptySlot(loc: Location) = isFreeFor(loc, null)

private fun Location.sortKey() = "%s-%03d-%02d-%s".format(zone, slot, level, side)

fun State.allocationSearch(c: Ctx): Reply {
    val d = needDoc(c.qInt("document_id"))
    val lineId = c.qInt("line_id")
    val l = d.lines.find { it.id == lineId } ?: fail(404, "ไม่พบรายการ #$lineId ในเอกสาร ${d.no}")
    val p = product(l.productId)
    val q = cleanCode(c.q("q"))
    val result: List<Location> = if (q.isEmpty()) {
        val empties = locations.filter { isEmptySlot(it) }.sortedBy { it.sortKey() }
        val same = locations.filter { loc -> stockAt(loc.id).any { it.productId == l.productId } }
            .sortedBy { stockAt(it.id).first { s -> s.productId == l.productId }.since }
        if (p?.zonePrimary != null) {
            empties.filter { it.zone == p.zonePrimary } + empties.filter { it.zone == p.zoneSecondary } + same
        } else {
            same + empties.take(10)
        }
    } else {
        val norm = normalizeLocation(q)
        val exact = locations.filter { it.code.equals(norm, true) }
        val partial = locations.filter { it.code.contains(norm, true) || it.code.contains(q, true) }.sortedWith(
            compareBy<Location> { if (it.zone == p?.zonePrimary) 0 else if (it.zone == p?.zoneSecondary) 1 else 2 }.thenBy { it.sortKey() },
        )
        exact + partial
    }
    return Reply(JsonArray(result.distinctBy { it.id }.take(40).map { locationOption(it, p) }))
}

fun State.allocationSave(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    d.needPlain()
    if (!d.allocating) fail(422, "เอกสาร ${d.no} ยังไม่อยู่ในขั้นเลือกช่องเก็บ (สถานะ${th(d.status)})")
    val lineId = c.bInt("line_id")
    val l = d.lines.find { it.id == lineId } ?: fail(404, "ไม่พบรายการ #$lineId ในเอกสาร ${d.no}")
    val locId = c.bInt("location_id")
    val loc = location(locId) ?: fail(404, "ไม่พบ Location #$locId")
    val qty = c.bInt("qty")
    if (qty < 1 || qty > l.remainingQty) fail(422, "จำนวน $qty ที่ ${loc.code} ไม่ถูกต้อง · ${l.code} เหลือให้เก็บ ${l.remainingQty}")
    val p = product(l.productId)
    var override = false
    var reason: String? = null
    if (p?.zonePrimary != null && loc.zone != p.zonePrimary && loc.zone != p.zoneSecondary) {
        val zonesText = listOfNotNull(p.zonePrimary, p.zoneSecondary).joinToString("/")
        val pin = c.bStr("override_pin")
            ?: fail(409, "${loc.code} อยู่นอกโซนของ ${l.code} (โซน $zonesText) · ต้องใช้ PIN หัวหน้า", "requires_override" to true)
        val okPin = pin.matches(Regex("""\d{4,8}""")) && users.any { it.isSupervisor && it.pin?.matches(pin) == true }
        if (!okPin) fail(403, "PIN ไม่ถูกต้อง · วาง ${l.code} ที่ ${loc.code} ไม่ได้")
        reason = c.bStr("override_reason")?.trim()?.ifEmpty { null }
            ?: fail(422, "ใส่เหตุผลที่วาง ${l.code} นอกโซนที่ ${loc.code}")
        override = true
    }
    val a = Allocation(nextAllocId++, l.id, loc.id, (l.allocations.maxOfOrNull { it.palletNo } ?: 0) + 1, qty, override, reason)
    l.allocations += a
    return Reply(allocationJson(a), "${l.code} $qty ชิ้น → ${loc.code}" + if (override) " (นอกโซน อนุมัติด้วย PIN)" else "")
}

fun State.allocationRemove(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    d.needPlain()
    if (!d.allocating) fail(422, "เอกสาร ${d.no} ไม่อยู่ในขั้นเลือกช่องเก็บ (สถานะ${th(d.status)})")
    val id = c.bInt("allocation_id")
    val l = d.lines.find { line -> line.allocations.any { it.id == id } } ?: fail(404, "ไม่พบรายการจัดเก็บ #$id ในเอกสาร ${d.no}")
    val a = l.allocations.first { it.id == id }
    if (a.committedAt != null) fail(422, "รายการจัดเก็บ #$id บันทึกเข้าคลังแล้ว ลบไม่ได้")
    l.allocations.remove(a)
    return Reply(lineJson(d, l), "ลบพาเลส #${a.palletNo} (${location(a.locationId)?.code}) แล้ว")
}

fun State.finalize(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    d.needPlain()
    if (!d.allocating) fail(422, "เอกสาร ${d.no} ไม่อยู่ในขั้นเลือกช่องเก็บ (สถานะ${th(d.status)})")
    val left = d.lines.filter { it.remainingQty != 0 }
    if (left.isNotEmpty()) fail(422, "ยังเลือกช่องไม่ครบ ${left.size} รายการ: ${left.joinToString { "${it.code} เหลือ ${it.remainingQty}" }}")
    val t = nowStr()
    d.lines.forEach { l -> l.allocations.forEach { a -> a.committedAt = t; addStock(a.locationId, l.productId, a.qty, t) } }
    d.status = "completed"; d.completedAt = t
    return Reply(docJson(d, true), "รับเข้า ${d.no} เสร็จแล้ว")
}
