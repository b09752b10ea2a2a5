package th.co.welvifen.wh55.ui.queue

import th.co.welvifen.wh55.data.api.Document

/** State of the queue list screen. */
data class QueueUiState(
    val busy: Boolean = true,
    val documents: List<Document> = emptyList(),
    val waiting: Int = 0,
    val review: Int = 0,
    val error: String? = null,
    /** Shown as the arrival banner when set. */
    val arrival: String? = null,
    /** Text typed into the scanner input. */
    val scanText: String = "",
    /** True while a document is being opened. */
    val opening: Boolean = false,
    /** Non-null when opening a document failed. */
    val hint: String? = null,
    /** "Now" in epoch millis, kept in state so wait-time labels recompute. */
    val lastUpdated: Long = 0L,
)
