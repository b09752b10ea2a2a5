package th.co.welvifen.wh55.ui.queue

/** How long the arrival banner stays visible. */
const val ARRIVAL_BANNER_MS = 5_000L

/** Polling interval for the queue screen. */
const val QUEUE_POLL_INTERVAL_MS = 10_000L
