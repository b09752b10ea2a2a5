package th.co.welvifen.wh55.ui.pallet

/** Maps a list index to the content type of the item at that index. */
class PalletReceiveItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup: i must lie within items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
