/*
 * Hosts the Compose navigation UI and puts a ScannerInput in front of normal key handling. The
 * shared container from Wh55App supplies the settings, scan bus, session and auth API given to the
 * navigation host, and the scanner gets the same scan bus. The scanner is built in onCreate, so
 * the resume, pause and key overrides depend on onCreate having run first.
 */
package th.co.welvifen.wh55

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import th.co.welvifen.wh55.scan.ScannerInput
import th.co.welvifen.wh55.ui.Wh55NavHost
import th.co.welvifen.wh55.ui.theme.Wh55Theme

class MainActivity : ComponentActivity() {

    private lateinit var scanner: ScannerInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as Wh55App).container

        // Wire the scanner input and keep it in sync with the settings.
        scanner = ScannerInput(this, container.scanBus) { super.dispatchKeyEvent(it) }
        // Each settings value emitted is applied to the scanner until the activity's lifecycle
        // scope is cancelled.
        lifecycleScope.launch { container.settings.settings.collect { scanner.apply(it) } }

        enableEdgeToEdge()
        setContent {
            Wh55Theme {
                Wh55NavHost(
                    container.settings,
                    container.scanBus,
                    container.session,
                    container.authApi,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        scanner.onResume()
    }

    override fun onPause() {
        scanner.onPause()
        super.onPause()
    }

    // Let the scanner input claim key events first; otherwise fall through to normal handling.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        scanner.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
}
