/*
 * Pairs an optional matched pallet with a list of candidate pallets.
 */
package th.co.welvifen.wh55.data.api

data class PalletMatch(
    val pallet: Pallet?,
    val candidates: List<Pallet>,
)
