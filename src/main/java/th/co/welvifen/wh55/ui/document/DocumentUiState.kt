package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.Allocation
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.data.api.DocumentLine

/** Immutable state of one open document. */
data class DocumentUiState(
    val documentNo: String,
    val loading: Boolean = true,
    val loadError: String? = null,
    /** Loaded document, or null while loading or after a load error. */
    val document: Document? = null,
    val busy: Boolean = false,
    val banner: Banner? = null,
    /** Staging input. */
    val scanText: String = "",
    /** Candidate lines for the staged input. */
    val candidates: List<DocumentLine> = emptyList(),
    /** Open count panel, or null when none is open. */
    val panel: CountPanel? = null,
    /** Open allocation draft. */
    val draft: AllocationDraft? = null,
    /** Allocation pending removal. */
    val removing: Allocation? = null,
) {
    /**
     * Derived on every read rather than stored, so it always matches the document and is null
     * while loading or after a load error.
     */
    val stage: DocumentStage? get() = document?.let(::documentStage)
}
