/*
 * Pairs a pallet with free locations and an optional zone, which defaults to null.
 */
package th.co.welvifen.wh55.data.api

data class ReceivedPallet(
    val pallet: Pallet,
    val locations: List<FreeLocation>,
    val zone: PutawayZone? = null,
)
