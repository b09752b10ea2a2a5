/*
 * Generic index-to-key adapter that looks up items[index] and returns its key.
 */
package th.co.welvifen.wh55.ui.document

internal class NextStageKeyProvider<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
