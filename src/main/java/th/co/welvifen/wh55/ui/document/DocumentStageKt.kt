@file:JvmName("DocumentStageKt")

package th.co.welvifen.wh55.ui.document

import java.net.URLDecoder
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.data.api.DocumentLine
import th.co.welvifen.wh55.data.api.LocationOption

private val wh55Position = Regex("""^(\d+[A-Z]+)-(\d+)-(\d+)-([12LR])$""", RegexOption.IGNORE_CASE)

/** Derive the workflow stage a document is in, from backend fields only. */
fun documentStage(doc: Document): DocumentStage {
    // An RR document counts as not started while "ready"; other types only while "in_transit".
    if (doc.status == "in_transit" || (doc.documentType == "RR" && doc.status == "ready")) return DocumentStage.NOT_STARTED
    // Must stay before the plain "receiving" check below, which would otherwise catch uncounted
    // documents as ALLOCATING.
    if (doc.status == "receiving" && doc.receivingCountedAt == null) return DocumentStage.COUNTING
    if (doc.status == "review") return DocumentStage.VARIANCE_REVIEW
    if (doc.status == "receiving") return DocumentStage.ALLOCATING
    if (doc.status == "completed") return DocumentStage.DONE
    return DocumentStage.UNAVAILABLE
}

/** Has this line been confirmed at the dock. */
val DocumentLine.confirmed: Boolean get() = receivedConfirmedAt != null

/** Variance = counted minus expected. */
val DocumentLine.variance: Int get() = receivedQty - expectedQty

fun DocumentLine.countStatus(): String = when {
    !confirmed -> "ยังไม่ตรวจ"
    variance == 0 -> "ยอดตรง"
    else -> "ผลต่าง ${if (variance > 0) "+" else ""}$variance"
}

/** Remaining unallocated qty; falls back to received minus allocated, never below zero. */
val DocumentLine.remaining: Int get() = remainingQty ?: (receivedQty - allocatedQty).coerceAtLeast(0)

/** Smart batch: one pallet when the product pallet size is known, otherwise the full remaining qty. */
fun defaultAllocationQty(line: DocumentLine) = line.unitsPerPallet
    ?.takeIf { it > 0 }
    ?.let { minOf(it, line.remaining) }
    ?: line.remaining

/**
 * Needs the backend remainingQty on every line, since the computed fallback alone never counts as
 * complete. An empty document is never complete.
 */
fun Document.allocationComplete() = lines.isNotEmpty() && lines.all { it.remainingQty != null && it.remaining == 0 }

/** Allocated vs received qty across lines, plus how many lines still have qty left. */
fun Document.allocationProgress(): AllocationProgress {
    val allocatedQty = lines.sumOf { it.allocatedQty }
    val receivedQty = lines.sumOf { it.receivedQty }
    // Counts by remaining, so lines without remainingQty use received minus allocated.
    val linesLeft = lines.count { it.remaining > 0 }
    return AllocationProgress(allocatedQty, receivedQty, linesLeft)
}

fun normalizeLocationQuery(raw: String): String {
    val input = raw.trim()
    // A loc or rack query parameter wins over the rest of the text, e.g. "?rack=12a-01-02-2" gives
    // "12A-1-2-R".
    Regex("""[?&](?:loc|rack)=([^&#]+)""", RegexOption.IGNORE_CASE).find(input)?.let {
        val decoded = URLDecoder.decode(it.groupValues[1], "UTF-8").trim().uppercase()
        return normalizeWh55Code(decoded)
    }
    // Strips a leading "WH55:" or "WH55|" tag before normalising.
    return normalizeWh55Code(input.replace(Regex("""^WH55\s*[:|]\s*""", RegexOption.IGNORE_CASE), "").uppercase())
}

fun normalizeWh55Code(value: String): String {
    // Input that is not a position is returned trimmed, with its case unchanged.
    val match = wh55Position.matchEntire(value.trim()) ?: return value.trim()
    val (row, bay, level, side) = match.destructured
    val normalizedSide = when (side.uppercase()) { "1" -> "L"; "2" -> "R"; else -> side.uppercase() }
    // Example: "12a-03-01-1" becomes "12A-3-1-L", because toInt drops leading zeros.
    return "${row.uppercase()}-${bay.toInt()}-${level.toInt()}-$normalizedSide"
}

/** A slot pre-ticks for filing when it is empty inside the product's assigned zone. */
fun preselectable(option: LocationOption, zone: ProductZone?): Boolean {
    if (zone == null || !option.empty) return false
    return option.zoneCode == zone.primary || option.zoneCode == zone.secondary
}

/** Home zone a line's product is assigned to; null when the line carries no zone data. */
val DocumentLine.zone: ProductZone? get() = zonePrimary?.takeIf { it.isNotBlank() }
    ?.let { ProductZone(it, zoneSecondary?.takeIf { s -> s.isNotBlank() }) }

fun ProductZone.goLabel() = "ไปโซน $primary" + (secondary?.let { " · สำรอง $it" } ?: "")

/** The product's zones come from the first option, and only when its zone assignment is "assigned". */
fun productZoneOf(options: List<LocationOption>): ProductZone? =
    options.firstOrNull()?.let { first ->
        first.primaryZoneCode?.takeIf { it.isNotBlank() }
            ?.takeIf { first.assignmentStatus == "assigned" }
            ?.let { ProductZone(it, first.secondaryZoneCode?.takeIf(String::isNotBlank)) }
    }

/**
 * At most one zone reason comes first; a null zone adds none.
 */
fun slotReasons(option: LocationOption, zone: ProductZone?): List<SlotReason> = buildList {
    when {
        zone == null -> Unit
        option.zoneCode == zone.primary -> add(SlotReason.PRIMARY)
        option.zoneCode == zone.secondary -> add(SlotReason.SECONDARY)
        else -> add(SlotReason.OUT_OF_ZONE)
    }
    if (option.productQty > 0) add(SlotReason.SAME_PRODUCT)
    // Other SKUs in the slot, not counting this product itself
    if (option.skuCount - (if (option.productQty > 0) 1 else 0) > 0) add(SlotReason.OTHER_PRODUCT)
    if (option.empty) add(SlotReason.EMPTY)
}

fun Document.countProgress() = CountProgress(lines.count { it.confirmed }, lines.size, lines.sumOf { it.receivedQty }, lines.sumOf { it.expectedQty })
