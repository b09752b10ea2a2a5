package th.co.welvifen.wh55.ui.outbound

/** Default content type for list items: always null. */
private object HomeItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item reports the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
