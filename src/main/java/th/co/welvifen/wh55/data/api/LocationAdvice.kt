package th.co.welvifen.wh55.data.api

/** Free slots offered for a pallet, best first, with the putaway zone of its products. */
data class LocationAdvice(
    val options: List<FreeLocation>,
    val zone: PutawayZone? = null,
)
