/*
 * Test stand-in for the wh55 warehouse server: in-memory state, seed loading and shared helpers.
 * This is NOT the real server. It exists only so the Android app's tests have a server that keeps
 * real state and applies the rules written in shared/API.md.
 */
package stubserver

import java.io.File
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

// ---------------------------------------------------------------- errors and replies

/** A refusal: becomes `{success:false, message, ...flags}` with [status]. */
class ApiError(val status: Int, override val message: String, val flags: Map<String, JsonElement> = emptyMap()) :
    RuntimeException(message)

fun fail(status: Int, message: String, vararg flags: Pair<String, Boolean>): Nothing =
    throw ApiError(status, message, flags.associate { it.first to JsonPrimitive(it.second) })

/** A success. [hasData] false means no `data` key at all (the queue). */
class Reply(
    val data: JsonElement? = null,
    val message: String? = null,
    val extras: Map<String, JsonElement> = emptyMap(),
    val hasData: Boolean = true,
)

// ---------------------------------------------------------------- time

val BANGKOK: ZoneId = ZoneId.of("Asia/Bangkok")
val TIME_FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

fun nowTime(): LocalDateTime = LocalDateTime.now(BANGKOK).withNano(0)
fun nowStr(): String = nowTime().format(TIME_FMT)
fun parseTime(s: String?): LocalDateTime? = s?.let { runCatching { LocalDateTime.parse(it, TIME_FMT) }.getOrNull() }

/** Seed times: absolute "yyyy-MM-dd HH:mm:ss", or relative to start like "-3h", "-90m", "-2d". */
fun seedTime(s: String?): String? {
    if (s.isNullOrBlank()) return null
    val m = Regex("""^-(\d+)([mhd])$""").matchEntire(s.trim()) ?: return s.trim()
    val n = m.groupValues[1].toLong()
    val t = when (m.groupValues[2]) { "m" -> nowTime().minusMinutes(n); "h" -> nowTime().minusHours(n); else -> nowTime().minusDays(n) }
    return t.format(TIME_FMT)
}

fun withinHours(time: String?, hours: Long): Boolean =
    parseTime(time)?.isAfter(nowTime().minusHours(hours)) == true

// ---------------------------------------------------------------- hashing

private val random = SecureRandom()

fun randomToken(): String = ByteArray(32).also(random::nextBytes).joinToString("") { "%02x".format(it) }

fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** Salted SHA-256 of a secret (password or PIN). */
class Secret private constructor(private val salt: ByteArray, private val hash: ByteArray) {
    fun matches(candidate: String): Boolean = MessageDigest.isEqual(hash, digest(salt, candidate))

    companion object {
        fun of(plain: String): Secret {
            val salt = ByteArray(16).also(random::nextBytes)
            return Secret(salt, digest(salt, plain))
        }

        private fun digest(salt: ByteArray, s: String): ByteArray =
            MessageDigest.getInstance("SHA-256").apply { update(salt); update(s.toByteArray(Charsets.UTF_8)) }.digest()
    }
}

// ---------------------------------------------------------------- code formats (as the client's ScanClassifier)

private val POSITION = Regex("""^(\d+[A-Z]+)-(\d+)-(\d+)-([12LR])$""", RegexOption.IGNORE_CASE)
private val PALLET_LABEL = Regex("""^PL-?(\d{1,6})$""", RegexOption.IGNORE_CASE)
private val DOC_NO = Regex("""^(RL|RR)-?(\d{1,6})$""", RegexOption.IGNORE_CASE)
val MARK = Regex("""^(?:(RL|RR)-?)?(\d{1,6})\s*[-/]\s*(\d{1,4})$""", RegexOption.IGNORE_CASE)

fun cleanCode(raw: String?): String = raw.orEmpty().filterNot { it.isISOControl() }.trim()

private fun urlParam(s: String, names: String): String? =
    Regex("""[?&](?:$names)=([^&#]+)""", RegexOption.IGNORE_CASE).find(s)
        ?.let { runCatching { URLDecoder.decode(it.groupValues[1], "UTF-8") }.getOrDefault(it.groupValues[1]).trim() }

/** `12a-03-01-1` → `12A-3-1-L`; strips `WH55:` and reads `?loc=`/`?rack=`. Other text: trimmed, upper-cased. */
fun normalizeLocation(raw: String): String {
    var s = cleanCode(raw)
    urlParam(s, "loc|rack")?.let { s = it }
    s = s.replace(Regex("""^WH55\s*[:|]\s*""", RegexOption.IGNORE_CASE), "").uppercase()
    val m = POSITION.matchEntire(s) ?: return s
    val (row, bay, level, side) = m.destructured
    val sd = when (side.uppercase()) { "1" -> "L"; "2" -> "R"; else -> side.uppercase() }
    return "${row.uppercase()}-${bay.toInt()}-${level.toInt()}-$sd"
}

fun looksLikeLocation(raw: String): Boolean {
    val s = cleanCode(raw)
    return urlParam(s, "loc|rack") != null || POSITION.matches(normalizeLocation(s))
}

/** `PL12`, `pl-000012`, `...?pallet=PL-000012` → `PL-000012`; null if not a pallet label. */
fun normalizePalletLabel(raw: String): String? {
    var s = cleanCode(raw)
    urlParam(s, "pallet")?.let { s = if (it.all(Char::isDigit)) "PL-$it" else it }
    val m = PALLET_LABEL.matchEntire(s) ?: return null
    return "PL-" + m.groupValues[1].padStart(6, '0')
}

/** `rl-000101`, `RL101`, `...?document=RL-000101` → `RL-000101`; null otherwise. */
fun normalizeDocumentNo(raw: String): String? {
    var s = cleanCode(raw)
    urlParam(s, "document|rl|rr")?.let { s = it }
    val m = DOC_NO.matchEntire(s) ?: return null
    return m.groupValues[1].uppercase() + "-" + m.groupValues[2].padStart(6, '0')
}

fun docNumberInt(no: String): Int = no.filter(Char::isDigit).toIntOrNull() ?: 0

// ---------------------------------------------------------------- JSON helpers

fun JsonObjectBuilder.opt(key: String, value: String?) { if (value != null) put(key, value) }
fun JsonObjectBuilder.opt(key: String, value: Int?) { if (value != null) put(key, value) }

fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
fun JsonElement?.int(): Int? = (this as? JsonPrimitive)?.let { it.intOrNull ?: it.contentOrNull?.trim()?.toIntOrNull() }
fun JsonElement?.bool(): Boolean? = (this as? JsonPrimitive)?.let { it.booleanOrNull ?: it.intOrNull?.let { n -> n != 0 } }

val STATUS_TH = mapOf(
    "draft" to "ร่าง", "ready" to "พร้อมส่ง", "in_transit" to "กำลังขนส่ง", "receiving" to "กำลังรับ",
    "review" to "รอหัวหน้าตรวจ", "completed" to "เสร็จแล้ว", "cancelled" to "ยกเลิกแล้ว",
    "building" to "กำลังจัด", "sealed" to "ปิดพาเลสแล้ว", "received" to "รับแล้ว", "stored" to "วางแล้ว",
    "emptied" to "หยิบออกหมดแล้ว",
)

fun th(status: String) = STATUS_TH[status] ?: status

// ---------------------------------------------------------------- domain

class User(
    val id: Int, val username: String, val displayName: String, val password: Secret,
    val isSupervisor: Boolean, val pin: Secret?,
)

class Session(val token: String, val user: User, val deviceName: String, var lastSeenMs: Long)

class Product(
    val id: Int, val code: String, val name: String, val barcode: String?, val unitsPerPallet: Int?,
    val zonePrimary: String?, val zoneSecondary: String?, val category: String?,
) {
    fun matchesExactly(q: String) = code.equals(q, true) || (barcode != null && barcode.equals(q, true))
}

class Zone(val code: String, val block: Int, val row: String)

class Location(val id: Int, val code: String, val zone: String, val slot: Int, val level: Int, val side: String)

/** On-hand stock of one product at one location. */
class Stock(val locationId: Int, val productId: Int, var qty: Int, var since: String)

class Allocation(
    val id: Int, val lineId: Int, val locationId: Int, val palletNo: Int, val qty: Int,
    val overrideUsed: Boolean, val overrideReason: String?, var committedAt: String? = null,
)

class Line(
    val id: Int, val documentId: Int, val lineNo: Int, val productId: Int, val code: String, val name: String,
    val barcode: String?, val expectedQty: Int, var receivedQty: Int = 0, var confirmedAt: String? = null,
    val allocations: MutableList<Allocation> = mutableListOf(),
) {
    val allocatedQty get() = allocations.sumOf { it.qty }
    val remainingQty get() = receivedQty - allocatedQty
}

class Doc(
    val id: Int, val type: String, val no: String, var status: String,
    var sourceWarehouseName: String? = null, var sourceName: String? = null, var destinationWarehouseName: String? = null,
    var vehiclePlate: String? = null, var vehicleType: String? = null, var sourceReference: String? = null,
    var shortReason: String? = null, var maxPallets: Int = 20, val usesPallets: Boolean = false,
    var createdAt: String? = null, var readyAt: String? = null, var shippedAt: String? = null,
    var receivingStartedAt: String? = null, var receivingCountedAt: String? = null, var completedAt: String? = null,
    var cancelledAt: String? = null,
    val lines: MutableList<Line> = mutableListOf(),
) {
    val isRr get() = type == "RR"
    /** A pallet trip can get new pallets: RR while receiving, any other while draft. */
    val canBuild get() = usesPallets && (if (isRr) status == "receiving" else status == "draft")
    val counting get() = !usesPallets && status == "receiving" && receivingCountedAt == null
    val allocating get() = !usesPallets && status == "receiving" && receivingCountedAt != null
}

class PalletItem(val productId: Int, val code: String, val name: String, val barcode: String?, var qty: Int, var receivedQty: Int? = null)

class PalletEvent(val at: String, val what: String, val who: String?)

class Pallet(
    val id: Int, val documentId: Int, var status: String = "building", var palletNo: String? = null, var seqNo: Int = 0,
    var mark: String? = null, var sealedAt: String? = null, var sealedBy: String? = null,
    var locationId: Int? = null, var storedAt: String? = null, var reservedLocationId: Int? = null,
    var receivedTotal: Int? = null, var openedAt: String = nowStr(), var touchedAt: String = nowStr(),
    val items: MutableList<PalletItem> = mutableListOf(), val events: MutableList<PalletEvent> = mutableListOf(),
) {
    val totalQty get() = items.sumOf { it.qty }
    /** What the pallet holds now for stock purposes: received qty once received, else packed qty. */
    fun stockQty(item: PalletItem) = item.receivedQty ?: item.qty
    fun log(what: String, who: String?) { val t = nowStr(); events += PalletEvent(t, what, who); touchedAt = t }
}

class OutLine(
    val id: Int, val productId: Int, val locationId: Int, val code: String, val name: String, val locationCode: String,
    val palletNo: String?, val palletId: Int?, val qty: Int, val since: String,
)

class Outbound(
    val id: Int, val no: String, var status: String, val referenceNo: String?, val recipientName: String?,
    val createdBy: String?, val createdAt: String, var completedAt: String? = null, var cancelledAt: String? = null,
    val lines: MutableList<OutLine> = mutableListOf(),
)

class Apk(val id: Int, val file: File, val version: String?, val title: String?, val note: String?)

// ---------------------------------------------------------------- the state

/** Everything the stub knows. All access happens while holding this object's monitor. */
class State(seed: JsonObject, seedDir: File) {
    var idleHours = 12
    var printOnSeal = true
    val users = mutableListOf<User>()
    val sessions = LinkedHashMap<String, Session>()
    val companyPlates = mutableListOf<String>()
    val products = mutableListOf<Product>()
    val zones = mutableListOf<Zone>()
    val locations = mutableListOf<Location>()
    val stock = mutableListOf<Stock>()
    val docs = mutableListOf<Doc>()
    val pallets = mutableListOf<Pallet>()
    val outbounds = mutableListOf<Outbound>()
    var apk: Apk? = null

    var nextDocId = 1; var nextLineId = 1; var nextAllocId = 1; var nextPalletId = 1; var nextPalletNo = 1
    var nextRl = 1; var nextRr = 1; var nextOutId = 1; var nextOutNo = 1; var nextOutLineId = 1

    init { loadSeed(seed, seedDir) }

    // ---- lookups

    fun product(id: Int) = products.find { it.id == id }
    fun productByCode(q: String) = cleanCode(q).let { c -> products.find { it.matchesExactly(c) } }
    fun location(id: Int?) = locations.find { it.id == id }
    fun locationByCode(code: String) = normalizeLocation(code).let { c -> locations.find { it.code.equals(c, true) } }
    fun doc(id: Int) = docs.find { it.id == id }
    fun pallet(id: Int) = pallets.find { it.id == id }
    fun palletByNo(no: String) = pallets.find { it.palletNo.equals(no, true) }
    fun palletsOf(d: Doc) = pallets.filter { it.documentId == d.id }

    fun needDoc(id: Int) = doc(id) ?: fail(404, "ไม่พบเอกสาร #$id")
    fun needPallet(id: Int) = pallet(id) ?: fail(404, "ไม่พบพาเลส #$id")

    fun stockAt(locId: Int) = stock.filter { it.locationId == locId && it.qty > 0 }
    fun stockQty(locId: Int) = stockAt(locId).sumOf { it.qty }
    fun storedPalletAt(locId: Int) = pallets.find { it.status == "stored" && it.locationId == locId }
    fun reservingPallet(locId: Int) =
        pallets.find { it.reservedLocationId == locId && (it.status == "sealed" || it.status == "received") }
    fun openAllocationsAt(locId: Int): List<Pair<Line, Allocation>> =
        docs.flatMap { d -> d.lines.flatMap { l -> l.allocations.filter { it.locationId == locId && it.committedAt == null }.map { l to it } } }

    /** A slot a pallet may go to: no stock, no pallet, no open allocation, not reserved by another pallet. */
    fun isFreeFor(loc: Location, p: Pallet?): Boolean =
        stockQty(loc.id) == 0 && storedPalletAt(loc.id) == null && openAllocationsAt(loc.id).isEmpty() &&
            reservingPallet(loc.id).let { it == null || it === p }

    fun addStock(locId: Int, productId: Int, qty: Int, since: String) {
        if (qty <= 0) return
        val s = stock.find { it.locationId == locId && it.productId == productId }
        if (s == null || s.qty <= 0) {
            if (s != null) { s.qty = qty; s.since = since } else stock += Stock(locId, productId, qty, since)
        } else {
            s.qty += qty
            if ((parseTime(since) ?: nowTime()).isBefore(parseTime(s.since) ?: nowTime())) s.since = since
        }
    }

    /** The product whose zone a pallet follows: the one with the most units. */
    fun mainProduct(p: Pallet): Product? = p.items.filter { it.qty > 0 }.maxByOrNull { it.qty }?.let { product(it.productId) }

    // ---- seed

    private fun loadSeed(seed: JsonObject, seedDir: File) {
        val settings = seed["settings"] as? JsonObject
        settings?.get("idle_hours").int()?.let { idleHours = it }
        settings?.get("print_on_seal").bool()?.let { printOnSeal = it }
        seed["company_plates"]?.jsonArray?.forEach { companyPlates += it.str()!! }
        seed["users"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            users += User(
                o["id"].int()!!, o["username"].str()!!, o["display_name"].str() ?: o["username"].str()!!,
                Secret.of(o["password"].str()!!), o["is_supervisor"].bool() ?: false, o["pin"].str()?.let(Secret::of),
            )
        }
        seed["zones"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            zones += Zone(o["zone_code"].str()!!, o["block"].int() ?: 0, o["row"].str() ?: "")
        }
        seed["products"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            products += Product(
                o["id"].int()!!, o["code"].str()!!, o["name"].str()!!, o["barcode"].str(), o["units_per_pallet"].int(),
                o["zone_primary"].str(), o["zone_secondary"].str(), o["category"].str(),
            )
        }
        seed["locations"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            val code = normalizeLocation(o["code"].str()!!)
            val m = POSITION.matchEntire(code) ?: error("bad location code $code in seed")
            val (row, bay, level, side) = m.destructured
            locations += Location(o["id"].int()!!, code, o["zone"].str() ?: row, bay.toInt(), level.toInt(), side)
        }
        fun prod(e: JsonElement?) = productByCode(e.str()!!) ?: error("unknown product ${e.str()} in seed")
        fun loc(e: JsonElement?) = locationByCode(e.str()!!) ?: error("unknown location ${e.str()} in seed")
        seed["stock"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            addStock(loc(o["location"]).id, prod(o["product"]).id, o["qty"].int()!!, seedTime(o["since"].str()) ?: nowStr())
        }
        seed["documents"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            val d = Doc(
                id = o["id"].int()!!, type = o["document_type"].str()!!, no = o["document_no"].str()!!, status = o["status"].str()!!,
                sourceWarehouseName = o["source_warehouse_name"].str(), sourceName = o["source_name"].str(),
                destinationWarehouseName = o["destination_warehouse_name"].str(), vehiclePlate = o["vehicle_plate"].str(),
                vehicleType = o["vehicle_type"].str(), sourceReference = o["source_reference"].str(),
                shortReason = o["short_reason"].str(), usesPallets = o["uses_pallets"].int() == 1,
                createdAt = seedTime(o["created_at"].str()), readyAt = seedTime(o["ready_at"].str()),
                shippedAt = seedTime(o["shipped_at"].str()), receivingStartedAt = seedTime(o["receiving_started_at"].str()),
                receivingCountedAt = seedTime(o["receiving_counted_at"].str()), completedAt = seedTime(o["completed_at"].str()),
            )
            d.maxPallets = o["max_pallets"].int() ?: if (d.vehicleType == "company") 10 else 20
            o["lines"]?.jsonArray?.forEachIndexed { i, le ->
                val lo = le.jsonObject
                val p = prod(lo["product"])
                d.lines += Line(
                    lo["id"].int() ?: 0, d.id, lo["line_no"].int() ?: (i + 1), p.id, p.code, p.name, p.barcode,
                    lo["expected_qty"].int()!!, lo["received_qty"].int() ?: 0, seedTime(lo["received_confirmed_at"].str()),
                )
            }
            docs += d
        }
        seed["pallets"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            val d = doc(o["document_id"].int()!!) ?: error("pallet ${o["id"]} names an unknown document")
            val p = Pallet(
                id = o["id"].int()!!, documentId = d.id, status = o["status"].str()!!, palletNo = o["pallet_no"].str(),
                seqNo = o["seq_no"].int() ?: 0, mark = o["mark"].str(), sealedAt = seedTime(o["sealed_at"].str()),
                sealedBy = o["sealed_by"].str(), storedAt = seedTime(o["stored_at"].str()),
            )
            p.openedAt = seedTime(o["opened_at"].str()) ?: p.sealedAt ?: nowStr()
            o["items"]?.jsonArray?.forEach { ie ->
                val io = ie.jsonObject
                val pr = prod(io["product"])
                p.items += PalletItem(pr.id, pr.code, pr.name, pr.barcode, io["qty"].int()!!, io["received_qty"].int())
            }
            if (p.items.any { it.receivedQty != null }) p.receivedTotal = p.items.sumOf { it.receivedQty ?: 0 }
            p.events += PalletEvent(p.openedAt, "เปิดพาเลส", p.sealedBy)
            p.sealedAt?.let { p.events += PalletEvent(it, "ปิดพาเลส ${p.palletNo} (${p.mark})", p.sealedBy) }
            if (p.receivedTotal != null) p.events += PalletEvent(p.storedAt ?: p.sealedAt ?: p.openedAt, "รับพาเลส ${p.receivedTotal} ชิ้น", null)
            o["location"].str()?.let { code ->
                val l = loc(o["location"])
                p.locationId = l.id
                if (p.status == "stored") {
                    p.items.forEach { addStock(l.id, it.productId, p.stockQty(it), p.storedAt ?: nowStr()) }
                    p.events += PalletEvent(p.storedAt ?: nowStr(), "วางที่ $code", null)
                }
            }
            o["reserved_location"].str()?.let { p.reservedLocationId = loc(o["reserved_location"]).id }
            p.touchedAt = p.events.last().at
            pallets += p
        }
        seed["outbound"]?.jsonArray?.forEach { e ->
            val o = e.jsonObject
            val ob = Outbound(
                o["id"].int()!!, o["document_no"].str()!!, o["status"].str()!!, o["reference_no"].str(), o["recipient_name"].str(),
                o["created_by"].str(), seedTime(o["created_at"].str()) ?: nowStr(), seedTime(o["completed_at"].str()),
            )
            o["lines"]?.jsonArray?.forEach { le ->
                val lo = le.jsonObject
                val p = prod(lo["product"]); val l = loc(lo["location"])
                ob.lines += OutLine(lo["id"].int() ?: nextOutLineId++, p.id, l.id, p.code, p.name, l.code, lo["pallet_no"].str(), null,
                    lo["qty"].int()!!, ob.createdAt)
            }
            outbounds += ob
        }
        (seed["apk"] as? JsonObject)?.let { o ->
            o["path"].str()?.let { path ->
                val f = File(path).let { if (it.isAbsolute || it.exists()) it else File(seedDir, path) }
                apk = Apk(o["id"].int() ?: 1, f, o["version"].str(), o["title"].str(), o["note"].str())
            }
        }
        // Line ids given as 0 in the seed get fresh ids; counters continue after the seed.
        nextLineId = (docs.flatMap { it.lines }.maxOfOrNull { it.id } ?: 0) + 1
        docs.forEach { d -> d.lines.replaceAll { l -> if (l.id > 0) l else Line(nextLineId++, l.documentId, l.lineNo, l.productId, l.code, l.name, l.barcode, l.expectedQty, l.receivedQty, l.confirmedAt) } }
        nextDocId = (docs.maxOfOrNull { it.id } ?: 0) + 1
        nextPalletId = (pallets.maxOfOrNull { it.id } ?: 0) + 1
        nextPalletNo = (pallets.mapNotNull { it.palletNo?.let(::docNumberInt) }.maxOrNull() ?: 0) + 1
        nextRl = (docs.filter { it.type == "RL" }.maxOfOrNull { docNumberInt(it.no) } ?: 0) + 1
        nextRr = (docs.filter { it.type == "RR" }.maxOfOrNull { docNumberInt(it.no) } ?: 0) + 1
        nextOutId = (outbounds.maxOfOrNull { it.id } ?: 0) + 1
        nextOutNo = (outbounds.maxOfOrNull { docNumberInt(it.no) } ?: 0) + 1
        nextOutLineId = (outbounds.flatMap { it.lines }.maxOfOrNull { it.id } ?: 0) + 1
    }

}
