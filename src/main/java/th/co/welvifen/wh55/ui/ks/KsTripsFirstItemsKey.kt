/*
 * Turns a per-item key function into an index lookup; each index must lie within items.
 */
package th.co.welvifen.wh55.ui.ks

internal fun <T> KsTripsFirstItemsKey(key: (T) -> Any, items: List<T>): (Int) -> Any =
    { index: Int -> key(items[index]) }
