/*
 * Carries a required message with a location id and code, each nullable.
 */
package th.co.welvifen.wh55.ui.pallet

data class PendingStore(
    val locationId: Int?,
    val locationCode: String?,
    val message: String,
)
