package th.co.welvifen.wh55.ui.pallet

// Default content type for the pallet list items: always null.
object NullResult : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all pallet rows under one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
