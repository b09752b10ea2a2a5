package th.co.welvifen.wh55.scan

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Routes a scanned code to a [ScanKind]: document (`RL-NNNNNN` / `RR-NNNNNN` or a URL carrying it),
 * pallet (`PL[-]N…` or a URL carrying it), rack location, and anything else as a product.
 */
object ScanClassifier {
    /**
     * Exactly six digits. IGNORE_CASE also accepts "rl-000123".
     */
    private val document = Regex("""^(RL|RR)-\d{6}$""", RegexOption.IGNORE_CASE)
    // Document code carried in a URL query parameter.
    private val documentUrl = Regex("""[?&](document|rl|rr)=[^&#]+""", RegexOption.IGNORE_CASE)
    // Rack id with an optional `WH55:` / `WH55|` prefix, ending in a `1`, `2`, `L` or `R` face.
    private val location = Regex("""^(WH55\s*[:|]\s*)?\d+[A-Z]+-\d+-\d+-[12LR]$""", RegexOption.IGNORE_CASE)
    /**
     * The URL patterns use containsMatchIn, so the parameter may sit anywhere in the text.
     */
    private val locationUrl = Regex("""[?&](loc|rack)=[^&#]+""", RegexOption.IGNORE_CASE)
    // `PL` with an optional dash and 1-6 digits.
    private val pallet = Regex("""^PL-?\d{1,6}$""", RegexOption.IGNORE_CASE)
    // Pallet code carried in a URL query parameter.
    private val palletUrl = Regex("""[?&]pallet=[^&#]+""", RegexOption.IGNORE_CASE)

    fun classify(raw: String): ScanKind {
        val code = raw.trim()
        // Order decides ties. A URL carrying both document= and pallet= is a DOCUMENT, and pallet
        // wins over location.
        return when {
            document.matches(code) || documentUrl.containsMatchIn(code) -> ScanKind.DOCUMENT
            pallet.matches(code) || palletUrl.containsMatchIn(code) -> ScanKind.PALLET
            // Anything matching none of these, including an empty string, falls through to
            // PRODUCT.
            location.matches(code) || locationUrl.containsMatchIn(code) -> ScanKind.LOCATION
            else -> ScanKind.PRODUCT
        }
    }
}

/**
 * Pallet mark such as `33-1`: an optional `RL`/`RR` prefix, up to 6 digits, `-` or `/`, then up to
 * 4 digits.
 */
fun isPalletMark(raw: String): Boolean =
    Regex("""^((RL|RR)-?)?\d{1,6}\s*[-/]\s*\d{1,4}$""", RegexOption.IGNORE_CASE).matches(raw.trim())

/**
 * Normalise a raw scan: drop control chars (tab/newline/carriage-return a scanner may append) and
 * trim; null if nothing usable remains.
 */
fun cleanScan(raw: String?): String? {
    // Control chars are stripped before trimming, so embedded ones go too: "AB\tC" becomes "ABC".
    // A null input or an all-control/blank input gives null.
    return raw
        ?.filterNot { it.isISOControl() }   // tab (\t) is an ISO control — strip it with CR/LF
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
}
