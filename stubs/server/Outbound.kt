/*
 * Test stand-in for the wh55 warehouse server: the OutboundApi routes (picking stock out of
 * locations, freeing slots and emptying pallets). This is NOT the real server.
 */
package stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private fun State.outboundJson(o: Outbound, withLines: Boolean): JsonObject = buildJsonObject {
    put("id", o.id); put("document_no", o.no); put("status", o.status)
    opt("reference_no", o.referenceNo); opt("recipient_name", o.recipientName); opt("created_by", o.createdBy)
    put("created_at", o.createdAt); opt("completed_at", o.completedAt)
    if (withLines) put("lines", JsonArray(o.lines.map { l ->
        buildJsonObject {
            put("id", l.id); put("product_id", l.productId); put("location_id", l.locationId)
            put("product_code_snapshot", l.code); put("product_name_snapshot", l.name); put("location_code_snapshot", l.locationCode)
            opt("pallet_no_snapshot", l.palletNo); put("picked_qty", l.qty)
        }
    }))
    put("line_count", o.lines.size); put("picked_qty", o.lines.sumOf { it.qty })
}

private fun State.needOutbound(id: Int) = outbounds.find { it.id == id } ?: fail(404, "ไม่พบใบเบิก #$id")

private fun Outbound.needDraft() { if (status != "draft") fail(422, "ใบเบิก $no สถานะ${th(status)} · แก้ไม่ได้แล้ว") }

fun State.outboundOverview(c: Ctx): Reply = Reply(buildJsonObject {
    put("open", JsonArray(outbounds.filter { it.status == "draft" }.sortedByDescending { it.id }.map { outboundJson(it, false) }))
    put("recent", JsonArray(outbounds.filter { it.status == "completed" || it.status == "cancelled" }
        .sortedByDescending { it.completedAt ?: it.cancelledAt ?: it.createdAt }.take(20).map { outboundJson(it, false) }))
})

fun State.outboundStart(c: Ctx): Reply {
    val ref = c.bStr("reference_no")?.trim().orEmpty()
    val to = c.bStr("recipient_name")?.trim().orEmpty()
    if (ref.length > 100 || to.length > 150) fail(422, "เลขอ้างอิงหรือชื่อผู้รับยาวเกินไป")
    val o = Outbound(nextOutId++, "OB-%06d".format(nextOutNo++), "draft", ref.ifEmpty { null }, to.ifEmpty { null }, c.who, nowStr())
    outbounds += o
    return Reply(outboundJson(o, true), "เปิดใบเบิก ${o.no} แล้ว")
}

fun State.outboundGet(c: Ctx): Reply = Reply(outboundJson(needOutbound(c.qInt("outbound_id")), true))

private fun State.slotJson(loc: Location): JsonObject = buildJsonObject {
    val p = storedPalletAt(loc.id)
    put("mode", if (p != null) "pallet" else "slot"); put("location_id", loc.id); put("location_code", loc.code)
    if (p != null) put("pallet", buildJsonObject { put("id", p.id); put("pallet_no", p.palletNo ?: ""); opt("stored_at", p.storedAt) })
    put("items", JsonArray(stockAt(loc.id).sortedBy { it.since }.map { s ->
        val pr = product(s.productId)!!
        buildJsonObject { put("product_id", pr.id); put("product_code", pr.code); put("product_name", pr.name); opt("barcode", pr.barcode); put("qty", s.qty) }
    }))
}

fun State.outboundScan(c: Ctx): Reply {
    val code = cleanCode(c.q("code"))
    if (code.isEmpty()) fail(422, "ยิงรหัสก่อน")
    fun slot(loc: Location): Reply {
        if (stockQty(loc.id) == 0) fail(422, "ช่อง ${loc.code} ว่าง ไม่มีสินค้าให้หยิบ")
        return Reply(buildJsonObject { put("kind", "slot"); put("slot", slotJson(loc)) })
    }
    normalizePalletLabel(code)?.let { no ->
        val p = palletByNo(no) ?: fail(404, "ไม่พบพาเลส $code")
        if (p.status != "stored") fail(422, "พาเลส ${p.palletNo} สถานะ${th(p.status)} · ไม่ได้วางอยู่ในช่อง")
        return slot(location(p.locationId)!!)
    }
    if (looksLikeLocation(code)) return slot(locationByCode(code) ?: fail(404, "ไม่พบ Location ${normalizeLocation(code)}"))
    val pr = productByCode(code) ?: fail(404, "ไม่รู้จักรหัส $code (ไม่ใช่สินค้า ช่อง หรือพาเลส)")
    val sources = stock.filter { it.productId == pr.id && it.qty > 0 }.sortedWith(compareBy({ it.since }, { it.locationId }))
    return Reply(buildJsonObject {
        put("kind", "product")
        put("product", buildJsonObject { put("id", pr.id); put("product_code", pr.code); put("product_name", pr.name); opt("barcode", pr.barcode) })
        put("sources", JsonArray(sources.map { s ->
            buildJsonObject {
                val loc = location(s.locationId)!!
                put("location_id", loc.id); put("location_code", loc.code); put("qty", s.qty)
                put("sku_count", stockAt(loc.id).size); opt("pallet_no", storedPalletAt(loc.id)?.palletNo); put("since", s.since)
            }
        }))
        put("total_qty", sources.sumOf { it.qty })
    }, if (sources.isEmpty()) "${pr.code} ไม่มีในคลัง" else null)
}

fun State.outboundPick(c: Ctx): Reply {
    val o = needOutbound(c.bInt("outbound_id"))
    o.needDraft()
    val locId = c.bInt("location_id")
    val loc = location(locId) ?: fail(404, "ไม่พบ Location #$locId")
    val here = stockAt(loc.id)
    val want = LinkedHashMap<Int, Int>()
    if (c.bBool("whole")) {
        if (here.isEmpty()) fail(422, "ช่อง ${loc.code} ว่าง ไม่มีสินค้าให้หยิบ")
        here.forEach { want[it.productId] = it.qty }
    } else {
        val items = c.body["items"] as? JsonArray ?: fail(422, "ไม่ได้ระบุสินค้าที่หยิบจาก ${loc.code}")
        items.forEach { e ->
            val io = e as? JsonObject ?: fail(422, "รายการหยิบไม่ถูกต้อง")
            val pid = io["product_id"].int() ?: fail(422, "รายการหยิบไม่มี product_id")
            val q = io["qty"].int() ?: fail(422, "รายการหยิบไม่มี qty")
            if (q <= 0) fail(422, "จำนวนหยิบ $q ไม่ถูกต้อง")
            want[pid] = (want[pid] ?: 0) + q
        }
        if (want.isEmpty()) fail(422, "ยังไม่ได้ยิงสินค้าที่หยิบจาก ${loc.code}")
    }
    for ((pid, q) in want) {
        val pr = product(pid) ?: fail(404, "ไม่พบสินค้า #$pid")
        val onHand = here.find { it.productId == pid }?.qty ?: 0
        if (q > onHand) fail(422, "ช่อง ${loc.code} มี ${pr.code} แค่ $onHand ชิ้น (ขอหยิบ $q)")
    }
    val pallet = storedPalletAt(loc.id)
    for ((pid, q) in want) {
        val s = here.first { it.productId == pid }
        val pr = product(pid)!!
        s.qty -= q
        o.lines += OutLine(nextOutLineId++, pid, loc.id, pr.code, pr.name, loc.code, pallet?.palletNo, pallet?.id, q, s.since)
    }
    stock.removeAll { it.qty <= 0 }
    val freed = stockQty(loc.id) == 0
    pallet?.log("หยิบออก ${want.entries.joinToString { "${product(it.key)!!.code} ${it.value}" }} · ใบเบิก ${o.no}", c.who)
    if (freed && pallet != null) {
        pallet.status = "emptied"
        pallet.log("หยิบออกหมด ช่อง ${loc.code} ว่างแล้ว", c.who)
    }
    val msg = "หยิบจาก ${loc.code} ${want.values.sum()} ชิ้นแล้ว" + if (freed) " · ช่องว่างแล้ว" else ""
    return Reply(outboundJson(o, true), msg, mapOf("slot_freed" to JsonPrimitive(freed)))
}

fun State.outboundComplete(c: Ctx): Reply {
    val o = needOutbound(c.bInt("outbound_id"))
    o.needDraft()
    if (o.lines.isEmpty()) fail(422, "ใบเบิก ${o.no} ยังไม่มีรายการหยิบ · ใช้ยกเลิกแทน")
    o.status = "completed"; o.completedAt = nowStr()
    return Reply(outboundJson(o, true), "จบใบเบิก ${o.no} แล้ว")
}

/** Cancelling puts picked stock back where it came from; an emptied pallet goes back to stored if its slot is still free of pallets. */
fun State.outboundCancel(c: Ctx): Reply {
    val o = needOutbound(c.bInt("outbound_id"))
    o.needDraft()
    for (l in o.lines.reversed()) {
        addStock(l.locationId, l.productId, l.qty, l.since)
        val p = l.palletId?.let(::pallet)
        if (p != null && p.status == "emptied" && p.locationId == l.locationId && storedPalletAt(l.locationId) == null) {
            p.status = "stored"
            p.log("คืนสินค้าเข้าช่อง ${l.locationCode} (ยกเลิกใบเบิก ${o.no})", c.who)
        }
    }
    o.status = "cancelled"; o.cancelledAt = nowStr()
    return Reply(outboundJson(o, true), "ยกเลิกใบเบิก ${o.no} แล้ว" + if (o.lines.isNotEmpty()) " · คืนสินค้าเข้าช่องเดิม" else "")
}
