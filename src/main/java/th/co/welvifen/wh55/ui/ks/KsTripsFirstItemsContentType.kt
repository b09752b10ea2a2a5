/*
 * Turns a per-item content type function into an index lookup on items.
 */
package th.co.welvifen.wh55.ui.ks

internal fun <T> KsTripsFirstItemsContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index: Int -> contentType(items[index]) }
