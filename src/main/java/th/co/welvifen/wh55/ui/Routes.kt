/*
 * Holds the navigation route patterns and the builder functions that fill their placeholders with
 * real values. It also lists the routes reachable without login and picks the start screen from a
 * HomeMode.
 */
package th.co.welvifen.wh55.ui

import th.co.welvifen.wh55.data.settings.HomeMode

object Routes {
    const val LOGIN = "login"
    const val QUEUE = "queue"
    const val KS = "ks"
    const val SETTINGS = "settings"
    const val SCAN_TEST = "scan-test"
    const val DOCUMENT = "document/{documentNo}"
    const val PALLETS = "pallets/{documentId}?pallet={palletId}"
    const val KS_TRIP = "ks/{documentId}"
    const val OUTBOUND = "outbound"

    const val PALLET_SEARCH = "pallet-search?pallet={palletId}"
    /**
     * Uses the same query key as PALLET_SEARCH, so palletSearch() with no argument gives
     * "pallet-search?pallet=0".
     */
    fun palletSearch(palletId: Int = 0) = "pallet-search?pallet=$palletId"

    /** routes ที่เข้าได้โดยไม่ต้อง login */
    val PUBLIC = setOf(LOGIN, SETTINGS, SCAN_TEST)

    /**
     * The document number is URI-encoded so that characters such as "/" stay inside the single
     * {documentNo} segment.
     */
    fun document(documentNo: String) = "document/${android.net.Uri.encode(documentNo)}"
    fun ksTrip(documentId: Int) = "ks/$documentId"

    /**
     * For example, pallets(7, 3) gives "pallets/7?pallet=3", which fills both the path argument
     * and the query argument of PALLETS.
     */
    fun pallets(documentId: Int, palletId: Int) = "pallets/$documentId?pallet=$palletId"

    /**
     * Any mode other than KS falls back to QUEUE.
     */
    fun home(mode: HomeMode): String = if (mode == HomeMode.KS) KS else QUEUE
}
