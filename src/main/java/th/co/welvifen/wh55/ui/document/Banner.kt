/*
 * Pairs banner text with a tone that bannerColor maps to a bar colour.
 */
package th.co.welvifen.wh55.ui.document

data class Banner(val text: String, val tone: BannerTone)
