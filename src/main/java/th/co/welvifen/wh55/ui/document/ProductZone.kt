package th.co.welvifen.wh55.ui.document

/** The zones one product occupies. */
data class ProductZone(val primary: String, val secondary: String?)
