package th.co.welvifen.wh55.ui.pallet

/** Turns a pallet code such as "pl12" into "PL-000012", or null if it isn't one. */
fun normalizePallet(value: String): String? {
    // Accepts one to six digits with an optional dash, any case, after trimming.
    val m = Regex("^PL-?(\\d{1,6})$", RegexOption.IGNORE_CASE).find(value.trim()) ?: return null
    return "PL-" + m.groupValues[1].padStart(6, '0')
}
