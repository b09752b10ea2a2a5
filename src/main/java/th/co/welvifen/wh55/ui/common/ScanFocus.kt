package th.co.welvifen.wh55.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.runtime.withFrameNanos
import androidx.lifecycle.compose.LifecycleResumeEffect
import th.co.welvifen.wh55.Wh55App

/**
 * Returns a remembered [FocusRequester] whose focus is requested again and again,
 * so that scanner input goes into the field it is attached to.
 *
 * Focus is requested:
 *  - on every lifecycle resume,
 *  - on every tick of the app's scan bus,
 *  - whenever [enabled] or any of [keys] changes.
 *
 * The software keyboard is hidden once a focus request goes through.
 *
 * Callers attach the requester with `Modifier.focusRequester(focusRequester)` on the
 * field they want focused. [enabled] gates the whole effect.
 */
@Composable
fun rememberScanFocus(
    enabled: Boolean = true,
    vararg keys: Any?,
): FocusRequester {
    // Kept across recompositions so the caller's attached requester stays the one focused here.
    val focusRequester = remember { FocusRequester() }

    // Observe the scan bus via the DI container so a scan nudges focus back.
    val context = LocalContext.current
    // Null when the application is not a Wh55App or has no scan bus; then only resumes and key
    // changes request focus.
    val ticks = remember(context) {
        (context.applicationContext as? Wh55App)?.container?.scanBus?.ticks
    }
    // Bumped to force the focus effect to re-fire.
    val refocus = remember { mutableIntStateOf(0) }
    // On every resume: nudge so focus is requested again.
    LifecycleResumeEffect(Unit) { refocus.intValue++; onPauseOrDispose { } }
    LaunchedEffect(ticks) { ticks?.collect { refocus.intValue++ } }

    val keyboard = LocalSoftwareKeyboardController.current
    // A focus request can throw while the target is not ready yet, so wait a frame
    // before each attempt and try up to 10 times.
    LaunchedEffect(enabled, refocus.intValue, *keys) {
        if (!enabled) return@LaunchedEffect
        // Each new refocus value or key cancels any loop still running and restarts it with 10
        // fresh attempts; after 10 failures nothing happens until the next trigger.
        repeat(10) {
            withFrameNanos { }
            if (runCatching { focusRequester.requestFocus() }.isSuccess) {
                keyboard?.hide()
                return@LaunchedEffect
            }
        }
    }
    return focusRequester
}
