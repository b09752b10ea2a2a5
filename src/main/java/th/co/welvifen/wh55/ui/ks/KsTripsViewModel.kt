/*
 * Loads the trip list and plate lists for the server stored in settings, holds the screen state in
 * a StateFlow, and sends one-time navigation events through a buffered channel. refresh fills in
 * trips and plates, and until the user edits the vehicle fields it also picks a starting vehicle
 * type and plate; the plateTouched flag tells it whether an edit has happened. The company type
 * can only be chosen after refresh has returned at least one company plate. startTrip creates a
 * trip from the current selection and, on success, sends OpenTrip with the new trip id.
 */
package th.co.welvifen.wh55.ui.ks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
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

class KsTripsViewModel(
    private val settings: SettingsRepository,
    private val api: PalletApi,
) : ViewModel() {
    private val _state = MutableStateFlow(KsTripsUiState())
    val state: StateFlow<KsTripsUiState> = _state.asStateFlow()
    /**
     * Each event reaches a single collector through receiveAsFlow, and sent events wait in the
     * buffer until something collects them.
     */
    private val _events = Channel<KsTripsEvent>(Channel.BUFFERED)
    val events: Flow<KsTripsEvent> = _events.receiveAsFlow()

    /**
     * Set by every user edit of type or plate, and never reset, so later refresh calls stop
     * replacing the user's choice.
     */
    private var plateTouched = false

    fun refresh() {
        viewModelScope.launch {
            // The server setting is read fresh on each call, so a changed server takes effect on
            // the next refresh.
            val server = settings.settings.first().server
            when (val r = api.ksTrips(server)) {
                is ApiResult.Success -> {
                    val ksTrips = r.value
                    val company = ksTrips.companyPlates
                    _state.update { s ->
                        s.copy(
                            loading = false,
                            error = null,
                            trips = ksTrips.trips,
                            companyPlates = company,
                        ).let { next ->
                            // Pick an initial vehicle type and plate until the user edits them.
                            if (plateTouched) next
                            else {
                                // Example with company plates [AB12, CD34]: plates [AB12] gives
                                // company with AB12 and plate cleared; no plates gives company
                                // with AB12; plates [XY9] gives hired with XY9 and company plate
                                // AB12. With no plates and no company plates, the result is hired
                                // with both plates empty.
                                val plate = ksTrips.plates.firstOrNull().orEmpty()
                                if (plate in company) next.copy(vehicleType = "company", plate = "", companyPlate = plate)
                                else if (plate.isEmpty() && company.isNotEmpty()) next.copy(vehicleType = "company", companyPlate = company.first())
                                else next.copy(vehicleType = "hired", plate = plate, companyPlate = ksTrips.companyPlates.firstOrNull().orEmpty())
                            }
                        }
                    }
                }
                is ApiResult.Failure -> _state.update { it.copy(loading = false, error = r.message) }
            }
        }
    }

    fun onPlateChange(value: String) {
        plateTouched = true
        // Input is upper-cased and then cut to 30 characters, so "ab-1234" is stored as "AB-1234".
        _state.update { it.copy(plate = value.uppercase().take(30), error = null) }
    }

    fun clearPlate() = onPlateChange("")

    fun selectVehicleType(type: String) {
        // The call is ignored without setting an error when no company plates are loaded.
        if (type == "company" && _state.value.companyPlates.isEmpty()) return
        plateTouched = true
        _state.update { it.copy(vehicleType = type, error = null) }
    }

    fun selectCompanyPlate(plate: String) {
        plateTouched = true
        _state.update { it.copy(companyPlate = plate, error = null) }
    }

    fun startTrip() {
        val s = _state.value
        // This guard stops a second request while one is in flight; creating is cleared on both
        // success and failure.
        if (s.creating) return
        val company = s.vehicleType == "company"
        if (company && s.companyPlate.isBlank()) {
            _state.update { it.copy(error = "เลือกทะเบียนรถบริษัทก่อน") }
            return
        }
        _state.update { it.copy(creating = true, error = null) }
        viewModelScope.launch {
            // s is the snapshot taken before the launch, so edits made during the request are not
            // sent.
            val plate = if (company) s.companyPlate else s.plate.trim()
            val server = settings.settings.first().server
            when (val r = api.createTrip(server, plate, s.vehicleType)) {
                is ApiResult.Failure -> _state.update { it.copy(creating = false, error = r.message) }
                is ApiResult.Success -> {
                    _state.update { it.copy(creating = false) }
                    _events.send(KsTripsEvent.OpenTrip(r.value.id))
                }
            }
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast throws unless the Application is Wh55App.
                val c = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Wh55App).container
                KsTripsViewModel(c.settings, c.palletApi)
            }
        }
    }
}
