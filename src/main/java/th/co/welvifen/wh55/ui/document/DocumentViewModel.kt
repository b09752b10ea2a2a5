package th.co.welvifen.wh55.ui.document

/**
 * Digit limits for PIN and quantity entry; six digits caps quantity at 999999.
 */
const val MAX_PIN_DIGITS = 8
const val MAX_QTY_DIGITS = 6
