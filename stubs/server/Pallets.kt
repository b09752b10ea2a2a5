/*
 * Test stand-in for the wh55 warehouse server: the PalletApi routes (KS truck trips, RR builder,
 * pallet receive, putaway with reservations, zone map, search, history) and the pallet-print page.
 * This is NOT the real server.
 */
package stubserver

import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private val LIVE = setOf("sealed", "received", "stored", "emptied")

// ---------------------------------------------------------------- JSON views

fun State.palletJson(p: Pallet): JsonObject = buildJsonObject {
    val d = needDoc(p.documentId)
    put("id", p.id); opt("pallet_no", p.palletNo); put("document_id", d.id); put("seq_no", p.seqNo); put("status", p.status)
    opt("location_code", location(p.locationId)?.code)
    put("document_no", d.no); put("document_status", d.status); opt("vehicle_plate", d.vehiclePlate?.ifBlank { null })
    put("items", JsonArray(p.items.map { i ->
        buildJsonObject {
            put("product_id", i.productId); put("product_code_snapshot", i.code); put("product_name_snapshot", i.name)
            opt("barcode_snapshot", i.barcode); put("qty", i.qty); opt("received_qty", i.receivedQty)
        }
    }))
    put("total_qty", p.totalQty); opt("received_total", p.receivedTotal); opt("mark", p.mark)
    opt("sealed_at", p.sealedAt); opt("sealed_by", p.sealedBy)
    if (p.status == "sealed" || p.status == "received") opt("reserved_location_code", location(p.reservedLocationId)?.code)
    val upp = p.items.map { product(it.productId)?.unitsPerPallet }
    if (upp.any { it == null || it <= 0 }) put("fill_unknown", 1) else {
        put("fill_percent", p.items.zip(upp).sumOf { (i, u) -> i.qty.toDouble() / u!! * 100 }.roundToInt())
        put("fill_unknown", 0)
    }
}

fun State.tripHeaderJson(d: Doc): JsonObject = buildJsonObject {
    put("id", d.id); put("document_no", d.no); put("status", d.status); opt("vehicle_plate", d.vehiclePlate)
    put("uses_pallets", if (d.usesPallets) 1 else 0); put("document_type", d.type); opt("source_reference", d.sourceReference)
    opt("vehicle_type", d.vehicleType); opt("short_reason", d.shortReason); put("max_pallets", d.maxPallets)
}

private fun State.sealedCount(d: Doc) = palletsOf(d).count { it.status in LIVE }

private fun State.ksTripJson(d: Doc): JsonObject = buildJsonObject {
    val live = palletsOf(d).filter { it.status in LIVE }
    put("id", d.id); put("document_no", d.no); put("status", d.status); opt("vehicle_plate", d.vehiclePlate)
    put("line_count", live.flatMap { p -> p.items.map { it.productId } }.distinct().size)
    put("expected_qty", live.sumOf { it.totalQty }); put("pallets", live.size)
    opt("vehicle_type", d.vehicleType); put("max_pallets", d.maxPallets); opt("short_reason", d.shortReason)
}

private fun State.summaryJson(p: Pallet): JsonObject = buildJsonObject {
    val d = needDoc(p.documentId)
    put("id", p.id); opt("pallet_no", p.palletNo); opt("mark", p.mark); put("status", p.status); put("document_no", d.no)
    opt("vehicle_plate", d.vehiclePlate?.ifBlank { null }); opt("location_code", location(p.locationId)?.code)
    opt("sealed_at", p.sealedAt); opt("sealed_by", p.sealedBy); put("item_count", p.items.size); put("total_qty", p.totalQty)
}

// ---------------------------------------------------------------- putaway advice

private fun zoneRole(loc: Location, main: Product?): String? = when {
    main?.zonePrimary == null -> null
    loc.zone == main.zonePrimary -> "primary"
    loc.zone == main.zoneSecondary -> "secondary"
    else -> "other"
}

private fun roleRank(r: String?) = when (r) { "primary" -> 0; "secondary" -> 1; else -> 2 }

/** Free slots for a pallet: its reserved slot first, then primary zone, secondary zone, the rest. */
private fun State.putawayOptions(p: Pallet): List<Location> {
    val main = mainProduct(p)
    val reserved = location(p.reservedLocationId)
    val free = locations.filter { it.id != reserved?.id && isFreeFor(it, p) }
        .sortedWith(compareBy<Location> { roleRank(zoneRole(it, main)) }.thenBy { it.zone }.thenBy { it.slot }.thenBy { it.level }.thenBy { it.side })
    return listOfNotNull(reserved) + free
}

private fun State.freeLocationJson(loc: Location, p: Pallet): JsonObject = buildJsonObject {
    put("id", loc.id); put("location_code", loc.code); put("zone_code", loc.zone); opt("zone_role", zoneRole(loc, mainProduct(p)))
}

private fun State.putawayZoneJson(p: Pallet): JsonObject = buildJsonObject {
    val main = mainProduct(p)
    val distinct = p.items.filter { it.qty > 0 }.map { it.productId }.distinct()
    put("enabled", main?.zonePrimary != null)
    opt("primary_zone_code", main?.zonePrimary); opt("secondary_zone_code", main?.zoneSecondary); opt("category", main?.category)
    put("mixed", distinct.size > 1)
    when {
        main == null -> put("note", "พาเลสว่าง")
        distinct.size > 1 -> put("note", "พาเลสรวม ${distinct.size} สินค้า · ใช้โซนของ ${main.code} (จำนวนมากที่สุด)")
        main.zonePrimary == null -> put("note", "${main.code} ยังไม่ได้กำหนดโซน · วางช่องว่างใดก็ได้")
    }
}

/** Reserve a putaway slot for [p] unless it already has one. */
private fun State.reserveSlot(p: Pallet) {
    if (location(p.reservedLocationId)?.let { isFreeFor(it, p) } == true) return
    p.reservedLocationId = putawayOptions(p).firstOrNull()?.id
}

private fun State.advice(p: Pallet, q: String, limit: Int): JsonArray {
    val needle = q.trim().uppercase()
    val norm = if (needle.isEmpty()) "" else normalizeLocation(needle)
    return JsonArray(putawayOptions(p).filter { needle.isEmpty() || it.code.contains(needle) || it.code.contains(norm) }
        .take(limit.coerceIn(1, 200)).map { freeLocationJson(it, p) })
}

// ---------------------------------------------------------------- KS trips (RL built at KS)

fun State.ksTrips(c: Ctx): Reply {
    val rl = docs.filter { it.type == "RL" && it.usesPallets }.sortedByDescending { it.id }
    val trips = rl.filter { it.status !in setOf("completed", "cancelled") || withinHours(it.completedAt ?: it.cancelledAt, 72) }
    val plates = rl.mapNotNull { it.vehiclePlate?.trim()?.ifEmpty { null } }.distinct().take(10)
    return Reply(buildJsonObject {
        put("trips", JsonArray(trips.map { ksTripJson(it) }))
        put("plates", JsonArray(plates.map(::JsonPrimitive)))
        put("company_plates", JsonArray(companyPlates.map(::JsonPrimitive)))
    })
}

private fun State.checkVehicle(type: String?, plateRaw: String?): Pair<String, String> {
    val plate = plateRaw?.trim().orEmpty()
    return when (type) {
        "company" -> {
            val cp = companyPlates.find { it.equals(plate, true) }
                ?: fail(422, if (plate.isEmpty()) "เลือกทะเบียนรถบริษัทก่อน" else "ทะเบียน $plate ไม่ใช่รถบริษัท")
            "company" to cp
        }
        "hired" -> "hired" to plate
        else -> fail(422, "ประเภทรถ ${type ?: "(ว่าง)"} ไม่ถูกต้อง · ใช้ company หรือ hired")
    }
}

fun State.rlCreate(c: Ctx): Reply {
    val (type, plate) = checkVehicle(c.bStr("vehicle_type"), c.bStr("vehicle_plate"))
    val d = Doc(
        id = nextDocId++, type = "RL", no = "RL-%06d".format(nextRl++), status = "draft",
        sourceWarehouseName = "คลัง KS", destinationWarehouseName = "คลัง 55", vehiclePlate = plate, vehicleType = type,
        maxPallets = if (type == "company") 10 else 20, usesPallets = true, createdAt = nowStr(),
    )
    docs += d
    return Reply(tripHeaderJson(d), "เปิดเที่ยว ${d.no} แล้ว")
}

fun State.rlUpdate(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    if (d.type != "RL" || !d.usesPallets) fail(422, "เอกสาร ${d.no} ไม่ใช่เที่ยวรถ KS")
    if (d.status != "draft") fail(422, "เที่ยว ${d.no} สถานะ${th(d.status)} · แก้รถไม่ได้แล้ว")
    val (type, plate) = checkVehicle(c.bStr("vehicle_type"), c.bStr("vehicle_plate"))
    val max = if (type == "company") 10 else 20
    if (sealedCount(d) > max) fail(422, "เที่ยว ${d.no} มี ${sealedCount(d)} พาเลส เกิน $max ของรถบริษัท")
    d.vehicleType = type; d.vehiclePlate = plate; d.maxPallets = max
    return Reply(tripHeaderJson(d), "บันทึกรถ ${plate.ifEmpty { "(ไม่ระบุทะเบียน)" }} แล้ว")
}

private fun State.cancelPallet(p: Pallet, who: String?, why: String) {
    p.status = "cancelled"; p.reservedLocationId = null
    p.log("ยกเลิกพาเลส · $why", who)
}

fun State.rlStatus(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    if (d.type != "RL" || !d.usesPallets) fail(422, "เอกสาร ${d.no} ไม่ใช่เที่ยวรถ KS")
    val to = c.bStr("status").orEmpty()
    val ps = palletsOf(d)
    val msg: String
    when {
        d.status == "draft" && to == "ready" -> {
            val sealed = ps.count { it.status in LIVE }
            if (sealed == 0) fail(422, "เที่ยว ${d.no} ยังไม่มีพาเลสที่ปิดแล้ว")
            if (ps.any { it.status == "building" && it.items.any { i -> i.qty > 0 } }) fail(422, "มีพาเลสที่ยังจัดอยู่ · ปิดพาเลสหรือยกเลิกก่อน")
            if (d.vehicleType == "company" && companyPlates.none { it.equals(d.vehiclePlate, true) }) fail(422, "เลือกทะเบียนรถบริษัทก่อนพร้อมส่ง")
            if (sealed < d.maxPallets) {
                d.shortReason = c.bStr("short_reason")?.trim()?.ifEmpty { null }
                    ?: fail(422, "มี $sealed จาก ${d.maxPallets} พาเลส · ใส่เหตุผลที่ไม่เต็มคัน")
            } else d.shortReason = null
            ps.filter { it.status == "building" }.forEach { cancelPallet(it, c.who, "พาเลสว่างตอนพร้อมส่ง") }
            d.status = "ready"; d.readyAt = nowStr()
            msg = "เที่ยว ${d.no} พร้อมส่ง ($sealed พาเลส)"
        }
        d.status == "ready" && to == "in_transit" -> {
            d.status = "in_transit"; d.shippedAt = nowStr()
            msg = "เที่ยว ${d.no} ออกรถแล้ว"
        }
        (d.status == "draft" || d.status == "ready") && to == "cancelled" -> {
            ps.filter { it.status == "building" || it.status == "sealed" }.forEach { cancelPallet(it, c.who, "ยกเลิกเที่ยว ${d.no}") }
            d.status = "cancelled"; d.cancelledAt = nowStr()
            msg = "ยกเลิกเที่ยว ${d.no} แล้ว"
        }
        else -> fail(422, "เปลี่ยนสถานะเที่ยว ${d.no} จาก${th(d.status)}เป็น ${to.ifEmpty { "(ว่าง)" }} ไม่ได้")
    }
    return Reply(tripHeaderJson(d), msg)
}

// ---------------------------------------------------------------- RR builder

fun State.rrCreate(c: Ctx): Reply {
    val t = nowStr()
    val d = Doc(
        id = nextDocId++, type = "RR", no = "RR-%06d".format(nextRr++), status = "receiving",
        sourceName = c.bStr("source_reference")?.trim()?.ifEmpty { null }, destinationWarehouseName = "คลัง 55",
        vehiclePlate = c.bStr("vehicle_plate")?.trim().orEmpty(), sourceReference = c.bStr("source_reference")?.trim().orEmpty(),
        usesPallets = true, createdAt = t, receivingStartedAt = t,
    )
    docs += d
    return Reply(tripHeaderJson(d), "เปิดใบรับ ${d.no} แล้ว")
}

private fun State.needRr(id: Int): Doc {
    val d = needDoc(id)
    if (!d.isRr || !d.usesPallets) fail(422, "เอกสาร ${d.no} ไม่ใช่ใบรับ RR แบบพาเลส")
    if (d.status != "receiving") fail(422, "ใบรับ ${d.no} สถานะ${th(d.status)} แล้ว")
    return d
}

fun State.rrClose(c: Ctx): Reply {
    val d = needRr(c.bInt("document_id"))
    val ps = palletsOf(d)
    ps.find { it.status == "building" && it.totalQty > 0 }?.let { fail(422, "มีพาเลสที่ยังจัดอยู่ (${it.totalQty} ชิ้น) · ปิดพาเลสหรือยกเลิกก่อน") }
    ps.filter { it.status == "sealed" || it.status == "received" }.takeIf { it.isNotEmpty() }
        ?.let { fail(422, "ยังไม่ได้วาง ${it.size} พาเลส: ${it.joinToString { p -> p.palletNo ?: "#${p.id}" }}") }
    if (ps.none { it.status == "stored" || it.status == "emptied" }) fail(422, "ใบรับ ${d.no} ยังไม่มีพาเลสที่วางแล้ว · ใช้ยกเลิกแทน")
    ps.filter { it.status == "building" }.forEach { cancelPallet(it, c.who, "ปิดใบรับ ${d.no}") }
    d.status = "completed"; d.completedAt = nowStr()
    return Reply(tripHeaderJson(d), "ปิดใบรับ ${d.no} แล้ว")
}

fun State.rrCancel(c: Ctx): Reply {
    val d = needRr(c.bInt("document_id"))
    val ps = palletsOf(d)
    if (ps.any { it.status == "stored" || it.status == "emptied" }) fail(422, "ใบรับ ${d.no} มีพาเลสที่วางแล้ว ยกเลิกไม่ได้")
    ps.filter { it.status != "cancelled" }.forEach { cancelPallet(it, c.who, "ยกเลิกใบรับ ${d.no}") }
    d.status = "cancelled"; d.cancelledAt = nowStr()
    return Reply(tripHeaderJson(d), "ยกเลิกใบรับ ${d.no} แล้ว")
}

// ---------------------------------------------------------------- building pallets

fun State.palletList(c: Ctx): Reply {
    val d = needDoc(c.qInt("document_id"))
    return Reply(
        JsonArray(palletsOf(d).sortedWith(compareBy<Pallet> { if (it.seqNo == 0) Int.MAX_VALUE else it.seqNo }.thenBy { it.id }).map { palletJson(it) }),
        extras = mapOf("document" to tripHeaderJson(d), "company_plates" to JsonArray(companyPlates.map(::JsonPrimitive))),
    )
}

private fun State.checkBuildable(d: Doc) {
    if (!d.usesPallets) fail(422, "เอกสาร ${d.no} ไม่ใช่เที่ยวพาเลส")
    if (!d.canBuild) fail(422, "${d.no} สถานะ${th(d.status)} · จัดพาเลสเพิ่มไม่ได้")
}

fun State.palletOpen(c: Ctx): Reply {
    val d = needDoc(c.bInt("document_id"))
    checkBuildable(d)
    palletsOf(d).find { it.status == "building" }?.let { return Reply(palletJson(it)) }
    if (!d.isRr && sealedCount(d) >= d.maxPallets) fail(422, "เที่ยว ${d.no} ครบ ${d.maxPallets} พาเลสแล้ว")
    val p = Pallet(nextPalletId++, d.id)
    p.log("เปิดพาเลสใหม่ใน ${d.no}", c.who)
    pallets += p
    return Reply(palletJson(p))
}

private fun State.needBuilding(id: Int): Pallet {
    val p = needPallet(id)
    if (p.status != "building") fail(422, "พาเลส ${p.palletNo ?: "#${p.id}"} สถานะ${th(p.status)} · แก้ไม่ได้")
    checkBuildable(needDoc(p.documentId))
    return p
}

fun State.palletScan(c: Ctx): Reply {
    val p = needBuilding(c.bInt("pallet_id"))
    val code = cleanCode(c.bStr("code"))
    val qty = c.bInt("qty")
    if (qty < 1 || qty > 99_999) fail(422, "จำนวน $qty ไม่ถูกต้อง")
    val pr = productByCode(code) ?: fail(404, "ไม่พบสินค้า $code ในระบบ")
    val item = p.items.find { it.productId == pr.id }
        ?: PalletItem(pr.id, pr.code, pr.name, pr.barcode, 0).also { p.items += it }
    item.qty += qty
    p.log("ยิง ${pr.code} +$qty (รวม ${item.qty})", c.who)
    return Reply(palletJson(p))
}

fun State.palletSetQty(c: Ctx): Reply {
    val p = needBuilding(c.bInt("pallet_id"))
    val productId = c.bInt("product_id")
    val qty = c.bInt("qty")
    if (qty < 0 || qty > 99_999) fail(422, "จำนวน $qty ไม่ถูกต้อง")
    val pr = product(productId) ?: fail(404, "ไม่พบสินค้า #$productId")
    val item = p.items.find { it.productId == productId }
    when {
        qty == 0 -> if (item != null) p.items.remove(item)
        item != null -> item.qty = qty
        else -> p.items += PalletItem(pr.id, pr.code, pr.name, pr.barcode, qty)
    }
    p.log("แก้ ${pr.code} เป็น $qty", c.who)
    return Reply(palletJson(p))
}

fun State.palletSeal(c: Ctx): Reply {
    val p = needBuilding(c.bInt("pallet_id"))
    val d = needDoc(p.documentId)
    if (p.totalQty <= 0) fail(422, "พาเลสยังไม่มีสินค้า · ยิงสินค้าก่อนปิด")
    if (!d.isRr && sealedCount(d) >= d.maxPallets) fail(422, "เที่ยว ${d.no} ครบ ${d.maxPallets} พาเลสแล้ว")
    p.status = "sealed"
    p.palletNo = "PL-%06d".format(nextPalletNo++)
    p.seqNo = (palletsOf(d).maxOfOrNull { it.seqNo } ?: 0) + 1
    p.mark = "${docNumberInt(d.no)}-${p.seqNo}"
    p.sealedAt = nowStr(); p.sealedBy = c.who
    p.log("ปิดพาเลส ${p.palletNo} (${p.mark}) ${p.totalQty} ชิ้น", c.who)
    if (d.isRr) {
        reserveSlot(p)
        location(p.reservedLocationId)?.let { p.log("จองช่อง ${it.code}", null) }
    }
    return Reply(palletJson(p), "ปิดพาเลส ${p.palletNo} (${p.mark}) แล้ว", mapOf("print" to JsonPrimitive(printOnSeal)))
}

fun State.palletCancel(c: Ctx): Reply {
    val p = needPallet(c.bInt("pallet_id"))
    val d = needDoc(p.documentId)
    if (p.status != "building" && p.status != "sealed") fail(422, "พาเลส ${p.palletNo ?: "#${p.id}"} สถานะ${th(p.status)} · ยกเลิกไม่ได้")
    // Like the app (rows are enabled only while the trip can be built): RL draft, RR receiving.
    if (!d.canBuild) fail(422, "${d.no} สถานะ${th(d.status)} · ยกเลิกพาเลสไม่ได้แล้ว")
    cancelPallet(p, c.who, "ยกเลิกโดยผู้ใช้")
    return Reply(palletJson(p), "ยกเลิกพาเลส ${p.palletNo ?: "ใหม่"} แล้ว")
}

// ---------------------------------------------------------------- receive and store

fun State.palletGet(c: Ctx): Reply {
    val q = cleanCode(c.q("q"))
    val no = normalizePalletLabel(q) ?: fail(404, "ไม่พบพาเลส $q")
    return Reply(palletJson(palletByNo(no) ?: fail(404, "ไม่พบพาเลส $q")))
}

fun State.palletIdentify(c: Ctx): Reply {
    val d = needDoc(c.qInt("document_id"))
    val q = cleanCode(c.q("q"))
    if (q.isEmpty()) fail(422, "ยิงหรือพิมพ์เลขบนพาเลสก่อน")
    fun one(p: Pallet) = Reply(palletJson(p), extras = mapOf("candidates" to JsonArray(emptyList())))
    normalizePalletLabel(q)?.let { no -> return one(palletByNo(no) ?: fail(404, "ไม่พบพาเลส $q")) }
    if (MARK.matches(q)) return one(palletByMark(q) ?: fail(404, "ไม่พบพาเลสเลข $q"))
    val mine = palletsOf(d).filter { it.status in LIVE }
    q.toIntOrNull()?.let { seq -> mine.find { it.seqNo == seq }?.let { return one(it) } }
    val pr = productByCode(q)
    val holding = if (pr == null) emptyList() else mine.filter { p -> p.items.any { it.productId == pr.id && it.qty > 0 } }
    val open = holding.filter { it.status == "sealed" || it.status == "received" }.ifEmpty { holding }
    return when {
        open.size == 1 -> one(open[0])
        open.size > 1 -> Reply(JsonNull, "สินค้า ${pr!!.code} อยู่ ${open.size} พาเลส",
            mapOf("candidates" to JsonArray(open.map { palletJson(it) })))
        pr == null -> fail(404, "ไม่พบพาเลสหรือสินค้า $q")
        else -> fail(404, "ไม่พบพาเลสที่มี ${pr.code} ในเอกสาร ${d.no}")
    }
}

fun State.palletReceive(c: Ctx): Reply {
    val p = needPallet(c.bInt("pallet_id"))
    val d = needDoc(p.documentId)
    val label = p.palletNo ?: "#${p.id}"
    if (p.status != "sealed") fail(422, "พาเลส $label สถานะ${th(p.status)} · รับไม่ได้")
    if (!d.isRr && d.status !in setOf("in_transit", "receiving")) fail(422, "เที่ยว ${d.no} สถานะ${th(d.status)} · ยังรับพาเลสไม่ได้")
    val counted = mutableMapOf<Int, Int>()
    (c.body["items"] as? JsonArray)?.forEach { e ->
        val o = e as? JsonObject ?: fail(422, "รายการนับไม่ถูกต้อง")
        val pid = o["product_id"].int() ?: fail(422, "รายการนับไม่มี product_id")
        val q = o["received_qty"].int() ?: fail(422, "รายการนับไม่มี received_qty")
        if (p.items.none { it.productId == pid }) fail(422, "สินค้า #$pid ไม่อยู่บนพาเลส $label")
        if (q < 0 || q > 99_999) fail(422, "จำนวน $q ไม่ถูกต้อง")
        counted[pid] = q
    }
    val changes = p.items.filter { (counted[it.productId] ?: it.qty) != it.qty }
    if (changes.isNotEmpty()) {
        val pw = c.bStr("password")
        val what = changes.joinToString { "${it.code} ${it.qty}→${counted[it.productId]}" }
        if (pw.isNullOrEmpty()) fail(403, "ยอดนับพาเลส $label ไม่ตรงใบแปะ ($what) · ใส่รหัสผ่านเพื่อยืนยัน", "requires_password" to true)
        if (!c.user!!.password.matches(pw)) fail(403, "รหัสผ่านไม่ถูกต้อง", "requires_password" to true)
    }
    p.items.forEach { it.receivedQty = counted[it.productId] ?: it.qty }
    p.receivedTotal = p.items.sumOf { it.receivedQty!! }
    p.status = "received"
    p.log(if (changes.isEmpty()) "รับพาเลสครบ ${p.receivedTotal} ชิ้น" else "รับพาเลส ${p.receivedTotal} จาก ${p.totalQty} ชิ้น (นับใหม่ ยืนยันด้วยรหัสผ่าน)", c.who)
    if (d.status == "in_transit") { d.status = "receiving"; d.receivingStartedAt = nowStr() }
    reserveSlot(p)
    location(p.reservedLocationId)?.let { p.log("จองช่อง ${it.code}", null) }
    val msg = "รับพาเลส $label แล้ว" + (location(p.reservedLocationId)?.let { " · ไปวางที่ ${it.code}" } ?: " · ไม่มีช่องว่าง")
    return Reply(palletJson(p), msg, mapOf("locations" to advice(p, "", 12), "zone" to putawayZoneJson(p)))
}

fun State.palletLocations(c: Ctx): Reply {
    val p = needPallet(c.qInt("pallet_id"))
    val limit = c.query["limit"]?.toIntOrNull() ?: 12
    return Reply(advice(p, cleanCode(c.q("q")), limit), extras = mapOf("zone" to putawayZoneJson(p)))
}

fun State.palletStore(c: Ctx): Reply {
    val p = needPallet(c.bInt("pallet_id"))
    val d = needDoc(p.documentId)
    val label = p.palletNo ?: "#${p.id}"
    val locId = c.body["location_id"].int()
    val code = c.bStr("location_code")?.let(::cleanCode)?.ifEmpty { null }
    val loc = when {
        locId != null -> location(locId) ?: fail(404, "ไม่พบ Location #$locId")
        code != null -> locationByCode(code) ?: fail(404, "ไม่พบ Location $code")
        else -> fail(422, "ระบุ Location ที่จะวาง $label")
    }
    val okStatus = p.status == "received" || (p.status == "sealed" && d.isRr)
    if (!okStatus) fail(422, if (p.status == "sealed") "รับพาเลส $label ก่อน แล้วจึงวาง" else "พาเลส $label สถานะ${th(p.status)} · วางไม่ได้")
    storedPalletAt(loc.id)?.let { fail(409, "ช่อง ${loc.code} มีพาเลส ${it.palletNo} อยู่แล้ว") }
    if (stockQty(loc.id) > 0) fail(409, "ช่อง ${loc.code} มีสินค้าอยู่แล้ว · เลือกช่องว่าง")
    reservingPallet(loc.id)?.takeIf { it !== p }?.let { fail(409, "ช่อง ${loc.code} จองไว้ให้พาเลส ${it.palletNo} แล้ว") }
    if (openAllocationsAt(loc.id).isNotEmpty()) fail(409, "ช่อง ${loc.code} ถูกจองรับสินค้าไว้แล้ว")
    val reserved = location(p.reservedLocationId)
    if (reserved != null && reserved.id != loc.id && !c.bBool("confirm_other")) {
        fail(409, "ไม่ใช่ช่องที่จองไว้ (${reserved.code}) · จะวาง $label ที่ ${loc.code} แทนไหม", "needs_confirm" to true)
    }
    val t = nowStr()
    if (p.status == "sealed") { p.items.forEach { it.receivedQty = it.qty }; p.receivedTotal = p.totalQty }
    p.status = "stored"; p.locationId = loc.id; p.storedAt = t; p.reservedLocationId = null
    p.items.forEach { addStock(loc.id, it.productId, p.stockQty(it), t) }
    p.log("วางที่ ${loc.code}" + if (reserved != null && reserved.id != loc.id) " (แทนช่องที่จอง ${reserved.code})" else "", c.who)
    var completed = false
    if (!d.isRr && palletsOf(d).filter { it.status != "cancelled" }.all { it.status == "stored" || it.status == "emptied" }) {
        d.status = "completed"; d.completedAt = t; completed = true
    }
    val extras = if (completed) mapOf("document_completed" to JsonPrimitive(true)) else emptyMap()
    return Reply(palletJson(p), "วาง $label ที่ ${loc.code} แล้ว" + if (completed) " · ${d.no} รับครบแล้ว" else "", extras)
}

// ---------------------------------------------------------------- zones, search, history

fun State.palletZones(c: Ctx): Reply = Reply(JsonArray(zones.map { z ->
    val locs = locations.filter { it.zone == z.code }
    buildJsonObject {
        put("zone_code", z.code); put("block", z.block); put("row", z.row); put("total", locs.size)
        put("free", locs.count { isFreeFor(it, null) })
    }
}))

fun State.palletZoneMap(c: Ctx): Reply {
    val zoneQ = c.q("zone").trim()
    val z = zones.find { it.code.equals(zoneQ, true) } ?: fail(404, "ไม่พบโซน $zoneQ")
    val forPallet = c.query["pallet_id"]?.toIntOrNull()?.takeIf { it > 0 }?.let(::pallet)
    return Reply(JsonArray(locations.filter { it.zone == z.code }.sortedWith(compareBy({ it.slot }, { it.level }, { it.side })).map { loc ->
        val stored = storedPalletAt(loc.id)
        val reserver = reservingPallet(loc.id)
        val allocs = openAllocationsAt(loc.id)
        val qty = stockQty(loc.id)
        buildJsonObject {
            put("id", loc.id); put("location_code", loc.code); put("slot_no", loc.slot); put("level_no", loc.level); put("side", loc.side)
            put("qty", qty); opt("pallet_no", stored?.palletNo)
            when {
                stored != null || qty > 0 -> put("status", "occupied")
                reserver != null && reserver === forPallet -> { put("status", "free"); opt("reserved_for", reserver.palletNo) }
                reserver != null -> { put("status", "reserved"); opt("reserved_for", reserver.palletNo ?: reserver.mark) }
                allocs.isNotEmpty() -> { put("status", "reserved"); put("reserved_for", doc(allocs[0].first.documentId)?.no ?: "") }
                else -> put("status", "free")
            }
        }
    }))
}

fun State.palletSearch(c: Ctx): Reply {
    val q = cleanCode(c.q("q"))
    val list = if (q.isEmpty()) {
        pallets.filter { it.palletNo != null }.sortedByDescending { it.touchedAt }.take(30)
    } else {
        val label = normalizePalletLabel(q)
        val loc = normalizeLocation(q)
        val byMark = palletByMark(q)
        pallets.filter { p ->
            val d = needDoc(p.documentId)
            p === byMark || (label != null && p.palletNo == label) ||
                p.palletNo?.contains(q, true) == true || p.mark?.contains(q, true) == true || d.no.contains(q, true) ||
                p.items.any { it.code.contains(q, true) || it.name.contains(q, true) || it.barcode?.contains(q, true) == true } ||
                location(p.locationId)?.code?.let { it.contains(q, true) || it.equals(loc, true) } == true ||
                location(p.reservedLocationId)?.code?.equals(loc, true) == true
        }.sortedByDescending { it.touchedAt }.take(50)
    }
    return Reply(JsonArray(list.map { summaryJson(it) }))
}

fun State.palletHistory(c: Ctx): Reply {
    val p = needPallet(c.qInt("id"))
    return Reply(buildJsonObject {
        put("pallet", palletJson(p))
        put("events", JsonArray(p.events.sortedBy { it.at }.map { e -> buildJsonObject { put("at", e.at); put("what", e.what); opt("who", e.who) } }))
    })
}

// ---------------------------------------------------------------- print page (public HTML)

private fun esc(s: String?) = s.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

fun State.palletPrintHtml(palletId: Int?): String? {
    val p = palletId?.let(::pallet) ?: return null
    val d = needDoc(p.documentId)
    val rows = p.items.joinToString("") { "<tr><td>${esc(it.code)}</td><td>${esc(it.name)}</td><td>${esc(it.barcode)}</td><td class=n>${it.qty}</td></tr>" }
    return """<!DOCTYPE html>
<html lang="th"><head><meta charset="utf-8"><title>${esc(p.palletNo ?: "พาเลสใหม่")}</title>
<style>@page { size: A4 landscape; margin: 10mm } body { font-family: sans-serif; margin: 0 }
.no { font-size: 96px; font-weight: bold } .mark { font-size: 160px; font-weight: bold; float: right }
table { border-collapse: collapse; width: 100%; font-size: 22px } td, th { border: 1px solid #000; padding: 4px 8px } .n { text-align: right }</style>
</head><body>
<!-- wh55 test stub label, not the real server's page -->
<div class="mark">${esc(p.mark)}</div>
<div class="no">${esc(p.palletNo ?: "พาเลสใหม่")}</div>
<div>เอกสาร ${esc(d.no)} · ทะเบียน ${esc(d.vehiclePlate)} · สถานะ ${esc(th(p.status))}</div>
<div>ปิดพาเลส ${esc(p.sealedAt)} โดย ${esc(p.sealedBy)}</div>
<table><tr><th>รหัส</th><th>สินค้า</th><th>บาร์โค้ด</th><th>จำนวน</th></tr>$rows
<tr><td colspan=3>รวม</td><td class=n>${p.totalQty}</td></tr></table>
</body></html>"""
}

