/*
 * Holds a key function that ignores its argument and always returns null.
 */
package th.co.welvifen.wh55.ui.ks

private val KsTripsSecondItemsDefaultKey: (Any?) -> Any? = { null }
