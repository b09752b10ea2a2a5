package th.co.welvifen.wh55.ui.document

/**
 * The tone a [Banner] is shown in: informational, success or error.
 */
enum class BannerTone { INFO, SUCCESS, ERROR }
