package th.co.welvifen.wh55.ui.settings

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

private const val ACCESS_LOCAL_NETWORK = "android.permission.ACCESS_LOCAL_NETWORK"

/** Below API 37 the permission isn't checked and is treated as granted. */
private const val LOCAL_NETWORK_PERMISSION_SDK = 37

/**
 * Gates an action behind `ACCESS_LOCAL_NETWORK` on API 37+. If the permission is missing
 * and a launcher is bound, it is requested first and the pending action runs once the
 * result arrives, whether or not it was granted. Otherwise the action runs immediately.
 * [denied] flips true when the user refused.
 */
class LocalNetworkPermission internal constructor(private val context: Context) {
    /**
     * Compose state, so reads recompose on change. Only a refused result sets it true; an
     * unprompted run resets it.
     */
    var denied by mutableStateOf(false)
        private set

    /**
     * At most one action waits for a result; a newer request replaces it.
     */
    private var pending: (() -> Unit)? = null
    internal var launcher: ActivityResultLauncher<String>? = null

    private val granted: Boolean
        get() = Build.VERSION.SDK_INT < LOCAL_NETWORK_PERMISSION_SDK ||
            ContextCompat.checkSelfPermission(context, ACCESS_LOCAL_NETWORK) ==
            PackageManager.PERMISSION_GRANTED

    /** Run [action], requesting local-network access first if it isn't granted yet. */
    fun runWithPermission(action: () -> Unit) {
        // With no launcher bound yet, the action runs without a prompt.
        val l = launcher
        if (granted || l == null) {
            denied = false
            action()
        } else {
            pending = action
            l.launch(ACCESS_LOCAL_NETWORK)
        }
    }

    internal fun onResult(isGranted: Boolean) {
        // The pending action runs even when refused, so it must cope without access.
        denied = !isGranted
        pending?.invoke()
        pending = null
    }
}

/** Remembers a [LocalNetworkPermission] for the current context and binds its launcher. */
@Composable
fun rememberLocalNetworkPermission(): LocalNetworkPermission {
    val context = LocalContext.current
    // Keyed on context, so a new context gets fresh state.
    val permission = remember(context) { LocalNetworkPermission(context) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        permission.onResult(it)
    }
    // Rebinds after every committed composition; the launcher stays null until the first one.
    SideEffect { permission.launcher = launcher }
    return permission
}
