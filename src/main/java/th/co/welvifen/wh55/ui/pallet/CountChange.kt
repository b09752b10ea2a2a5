package th.co.welvifen.wh55.ui.pallet

/**
 * One count edit for a product.
 *
 * @property expected the quantity that was expected
 * @property received the quantity actually counted
 */
data class CountChange(val productCode: String, val expected: Int, val received: Int)
