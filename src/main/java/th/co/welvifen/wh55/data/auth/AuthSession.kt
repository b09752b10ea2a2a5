package th.co.welvifen.wh55.data.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The authentication session: which user is signed in, exposed as an observable [user] flow.
 */
class AuthSession(
    private val store: SessionStore,
    private val scope: CoroutineScope,
) {
    private val _user = MutableStateFlow<SignedInUser?>(null)

    /** The signed-in user (initialized from the stored session), or null when signed out. */
    val user: StateFlow<SignedInUser?> = _user.asStateFlow()

    /** Flips true once the stored session has been read. */
    private val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = _ready.asStateFlow()

    /** The live bearer token, or null when signed out. Cached for synchronous checks. */
    @Volatile
    var token: String? = null
        private set

    /** The last-signed-in username, for the sign-in screen's prefill hint. */
    val lastUsername: Flow<String?>
        get() = store.lastUsername

    /**
     * Reads only the first stored value. Until it arrives, user is null and ready is false, so
     * check ready before taking null as signed out.
     */
    init {
        scope.launch {
            val stored = store.session.first()
            token = stored?.token
            _user.value = stored?.user
            _ready.value = true
        }
    }

    /** After a successful login: persist [token] + [user] and flip to signed-in. */
    suspend fun signIn(token: String, user: SignedInUser) {
        // Saved before publishing, so if save throws, memory keeps the old session.
        store.save(StoredSession(token, user))
        this.token = token
        _user.value = user
    }

    /** Clear the session. */
    suspend fun signOut() {
        // Memory is cleared first, so token readers stop at once while the store clear runs.
        token = null
        _user.value = null
        store.clear()
    }

    /** The server rejected the token, so force sign-out. */
    fun onLoginRequired() {
        // Later rejections after sign-out do nothing, so the store is cleared once.
        if (token != null || _user.value != null) {
            token = null
            _user.value = null
            scope.launch { store.clear() }
        }
    }
}
