/*
 * Immutable login form state: entered fields, a loading flag and an optional error message.
 */
package th.co.welvifen.wh55.ui.login

data class LoginUiState(
    val serverUrl: String = "",
    val username: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val error: String? = null,
)
