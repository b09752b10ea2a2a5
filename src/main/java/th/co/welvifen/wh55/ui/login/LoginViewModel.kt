/*
 * Keeps the login form in one StateFlow and runs sign-in. On creation it preloads the server URL
 * and the last username. The change handlers then edit the form. When login is called it validates
 * the form, sets loading and calls the auth API with the configured server and the device name. On
 * success it hands the token and user to the signIn callback.
 */
package th.co.welvifen.wh55.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.auth.AuthApi
import th.co.welvifen.wh55.data.auth.SignedInUser
import th.co.welvifen.wh55.data.settings.SettingsRepository

/**
 * ล็อกอินผ่าน [AuthApi.login] และเติม username ล่าสุดให้อัตโนมัติ
 */
class LoginViewModel(
    private val settings: SettingsRepository,
    private val api: AuthApi,
    lastUsername: Flow<String?>,
    private val deviceName: String,
    private val signIn: suspend (token: String, user: SignedInUser) -> Unit,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * Runs once. ifEmpty keeps any username already typed before the saved one arrives, so the
     * saved value never overwrites user input.
     */
    init {
        viewModelScope.launch {
            val url = settings.settings.first().serverUrl
            val saved = lastUsername.first().orEmpty()
            _state.update { it.copy(serverUrl = url, username = it.username.ifEmpty { saved }) }
        }
    }

    /**
     * The username is trimmed on every keystroke, but the password is kept exactly as typed;
     * either edit clears a shown error.
     */
    fun onUsernameChange(value: String) = _state.update { it.copy(username = value.trim(), error = null) }
    fun onPasswordChange(value: String) = _state.update { it.copy(password = value, error = null) }

    fun login() {
        // The request uses this snapshot, so edits made during it are ignored, and the loading
        // check drops repeat taps.
        val snapshot = _state.value
        if (snapshot.loading) return
        if (snapshot.username.isBlank() || snapshot.password.isEmpty()) {
            _state.update { it.copy(error = "กรุณาใส่ชื่อผู้ใช้และรหัสผ่าน") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The server config is read again on each attempt, so a changed server setting applies
            // to the next login.
            val config = settings.settings.first().server
            when (val result = api.login(config, snapshot.username, snapshot.password, deviceName)) {
                is ApiResult.Success -> {
                    // A blank displayName from the server falls back to the username, so "  "
                    // becomes the username.
                    signIn(
                        result.value.token,
                        SignedInUser(
                            username = result.value.user.username,
                            displayName = result.value.user.displayName.ifBlank { result.value.user.username },
                        ),
                    )
                    // The password is cleared after success and after failure alike.
                    _state.update { it.copy(loading = false, password = "") }
                }

                is ApiResult.Failure ->
                    _state.update { it.copy(loading = false, password = "", error = result.message) }
            }
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast expects the Application to be Wh55App, whose container supplies every
                // constructor argument.
                val c = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Wh55App).container
                LoginViewModel(c.settings, c.authApi, c.session.lastUsername, c.deviceName, c.session::signIn)
            }
        }
    }
}
