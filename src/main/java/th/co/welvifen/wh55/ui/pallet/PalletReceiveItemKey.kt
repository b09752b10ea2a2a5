package th.co.welvifen.wh55.ui.pallet

/** Maps a list index to the key of the item at that index. */
class PalletReceiveItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Indexes items directly; an index outside the list throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
