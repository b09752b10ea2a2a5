/*
 * Defines three banner tones and maps each one to its bar colour.
 */
package th.co.welvifen.wh55.ui.document

import androidx.compose.ui.graphics.Color
import th.co.welvifen.wh55.ui.common.ErrorRed
import th.co.welvifen.wh55.ui.common.SuccessGreen

enum class BannerTone { INFO, SUCCESS, ERROR }

/** The bar colour of a banner in [tone]. */
internal fun bannerColor(tone: BannerTone): Color = when (tone) {
    // INFO uses an inline ARGB literal, while SUCCESS and ERROR reuse the shared colours from
    // ui.common.
    BannerTone.INFO -> Color(0xFF1D4ED8)
    BannerTone.SUCCESS -> SuccessGreen
    BannerTone.ERROR -> ErrorRed
}
