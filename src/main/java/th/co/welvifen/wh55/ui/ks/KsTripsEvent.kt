package th.co.welvifen.wh55.ui.ks

/** Events out of the trips list. */
sealed interface KsTripsEvent {
    /**
     * Carries the same documentId that the trip rows pass to onOpenTrip.
     */
    data class OpenTrip(val documentId: Int) : KsTripsEvent
}
