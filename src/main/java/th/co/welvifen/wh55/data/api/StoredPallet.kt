package th.co.welvifen.wh55.data.api

/**
 * Pallet paired with the completion flag of its document.
 */
data class StoredPallet(val pallet: Pallet, val documentCompleted: Boolean)
