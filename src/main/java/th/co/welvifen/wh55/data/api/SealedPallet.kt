/*
 * Pairs a pallet with a Boolean print flag.
 */
package th.co.welvifen.wh55.data.api

data class SealedPallet(
    val pallet: Pallet,
    val print: Boolean,
)
