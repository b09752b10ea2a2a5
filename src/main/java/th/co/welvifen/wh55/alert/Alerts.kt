package th.co.welvifen.wh55.alert

/**
 * Audible/haptic alerts: [documentArrived] when new documents arrive, plus scan feedback.
 * The scan cues default to no-ops.
 */
interface Alerts {
    /**
     * The only required member. Implementations may leave the scan cues silent.
     */
    fun documentArrived()
    fun scanError() {}
    fun scanOk() {}
}
