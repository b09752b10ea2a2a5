package th.co.welvifen.wh55.ui.queue

/** Colour tone of a status label. */
enum class StatusTone { RED, BLUE, AMBER, VIOLET, GREEN, GRAY }
