/*
 * Keeps one pallet search screen state in a single StateFlow, which every method changes by
 * copying so that fields it doesn't touch keep their values. Search, history loading and scan
 * collection each run in their own coroutine job, and starting a new one of a kind cancels the
 * previous one. Every request reads the server from the first value of the settings flow. onStart
 * and onStop must be paired with the screen's lifecycle so that scans are collected only while it
 * is visible.
 */
package th.co.welvifen.wh55.ui.pallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.PalletApi
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanEvent

/**
 * Searches pallets and shows a pallet's history. A scanned barcode becomes the query and
 * starts a search; a search with exactly one result opens that pallet.
 */
class PalletSearchViewModel(
    initialId: Int,
    private val settings: SettingsRepository,
    private val api: PalletApi,
    private val scans: Flow<ScanEvent>,
) : ViewModel() {
    private val _state = MutableStateFlow(PalletSearchUiState())
    val state: StateFlow<PalletSearchUiState> = _state.asStateFlow()

    /**
     * At most one job of each kind is alive, because each launch first cancels or checks the
     * previous one.
     */
    private var scanJob: Job? = null
    private var searchJob: Job? = null
    private var detailJob: Job? = null

    init {
        search()

        // Open the requested pallet right away, if one was given.
        if (initialId > 0) {
            open(initialId)
        }
    }

    fun onStart() {
        // Repeated onStart calls without onStop would otherwise add a second collector, and every
        // scan would run two searches.
        if (scanJob?.isActive == true) {
            return
        }

        scanJob = viewModelScope.launch {
            // Each scan replaces the query and closes the detail, with any history still loading,
            // before searching, since search() reads the query from state.
            scans.collect { scan ->
                detailJob?.cancel()
                _state.update { it.copy(query = scan.value, detail = null, detailLoading = false) }
                search()
            }
        }
    }

    fun onStop() {
        scanJob?.cancel()
        scanJob = null
    }

    fun onQuery(value: String) {
        // Only stores the text; no search runs until search() is called.
        _state.update { it.copy(query = value) }
    }

    fun search() {
        // The trimmed text is what gets sent, for example "  P12 " becomes "P12", while state
        // keeps the text as typed.
        val query = _state.value.query.trim()
        // Cancelling first stops a slow, older response from overwriting newer results.
        searchJob?.cancel()
        _state.update { it.copy(loading = true, error = null) }

        searchJob = viewModelScope.launch {
            // The server is read on each call, so a settings change applies to the next search.
            val server = settings.settings.first().server

            when (val result = api.search(server, query)) {
                is ApiResult.Success -> {
                    // Results change only on success; on failure the earlier list stays on screen
                    // beside the error.
                    _state.update { it.copy(loading = false, results = result.value) }

                    // A blank query never opens a pallet automatically, so the search in init
                    // doesn't open one.
                    if (query.isNotEmpty() && result.value.size == 1) {
                        open(result.value.first().id)
                    }
                }

                is ApiResult.Failure ->
                    _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    fun open(palletId: Int) {
        // The old detail stays visible until the new history arrives.
        _state.update { it.copy(detailLoading = true, error = null) }

        // Cancelling the previous load keeps an older pallet from replacing this one.
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            val server = settings.settings.first().server

            when (val result = api.history(server, palletId)) {
                is ApiResult.Success ->
                    _state.update { it.copy(detailLoading = false, detail = result.value) }

                is ApiResult.Failure ->
                    _state.update { it.copy(detailLoading = false, error = result.message) }
            }
        }
    }

    fun closeDetail() {
        _state.update { it.copy(detail = null) }
    }

    companion object {
        fun factory(initialId: Int): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // This cast fails unless the application class is Wh55App.
                    val container = (this[APPLICATION_KEY] as Wh55App).container
                    PalletSearchViewModel(
                        initialId,
                        container.settings,
                        container.palletApi,
                        container.scanBus.scans,
                    )
                }
            }
    }
}
