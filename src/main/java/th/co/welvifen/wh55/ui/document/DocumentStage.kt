package th.co.welvifen.wh55.ui.document

/** Workflow stage of a document. */
enum class DocumentStage { NOT_STARTED, COUNTING, VARIANCE_REVIEW, ALLOCATING, DONE, UNAVAILABLE }
