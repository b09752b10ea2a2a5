package th.co.welvifen.wh55.ui.outbound

/** Default lookup for list items: always yields null. */
private object HomeItemsNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so the result never depends on the item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
