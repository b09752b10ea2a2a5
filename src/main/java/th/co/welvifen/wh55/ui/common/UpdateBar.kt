package th.co.welvifen.wh55.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.data.update.AppUpdater
import th.co.welvifen.wh55.data.update.UpdateState

private val UpdateBlue = Color(0xFF2563EB)

/**
 * Global in-app update card. Checks for an update on every resume and shows
 * nothing while there is nothing to report. Driven by the shared [AppUpdater]
 * held by the app container.
 */
@Composable
fun UpdateBar() {
    val ctx = LocalContext.current
    // No container (application isn't a Wh55App) — render nothing.
    val container = remember(ctx) { (ctx.applicationContext as? Wh55App)?.container }
        ?: return
    val updater = container.updater
    val scope = rememberCoroutineScope()
    val state by updater.state.collectAsStateWithLifecycle()

    // Check on every resume (incl. first compose); the check is cancelled on
    // pause/dispose.
    LifecycleResumeEffect(updater) {
        // LifecycleResumeEffect's block takes no coroutine scope, so keep the
        // check in a coroutine we can cancel on pause/dispose.
        val job: Job? = if (updater.state.value is UpdateState.NeedsPermission && updater.canInstall()) {
            // Install permission has now been granted — install in the app scope,
            // which isn't cancelled on pause.
            container.appScope.launch {
                // first() reads the current settings once; later server changes don't affect a
                // download already started.
                val s = container.settings.settings.first()
                updater.downloadAndInstall(s.server)
            }
            // Returning no job keeps the install out of reach of the pause handler below, so
            // leaving the screen mid-download doesn't abort it.
            null
        } else {
            scope.launch {
                // Each resume starts a fresh check against whatever server the settings hold at
                // that moment.
                val s = container.settings.settings.first()
                updater.check(s.server)
            }
        }
        // Only the check is cancelled; a null job means an install was started and must keep
        // running.
        onPauseOrDispose { job?.cancel() }
    }

    // Updates launch in the app scope for the same reason as on resume. Allow opens the system
    // permission screen; coming back resumes this composable, and the effect above then installs.
    UpdateCard(
        state = state,
        onUpdate = {
            container.appScope.launch {
                val s = container.settings.settings.first()
                updater.downloadAndInstall(s.server)
            }
        },
        onAllow = { ctx.startActivity(updater.permissionIntent()) },
        onDismiss = updater::dismiss,
    )
}

/**
 * The update card body, without [UpdateBar]'s wiring. Renders nothing for Idle,
 * and for Checking / UpToDate unless [showQuiet].
 */
@Composable
fun UpdateCard(
    state: UpdateState,
    onUpdate: () -> Unit,
    onAllow: () -> Unit,
    onDismiss: () -> Unit,
    showQuiet: Boolean = false,
) {
    // A bare return in this when leaves the composable before the Surface, so those states draw no
    // card at all.
    val (text, color) = when (state) {
        is UpdateState.Available -> "มีแอปเวอร์ชันใหม่ · ${state.apk.label}" to UpdateBlue
        is UpdateState.Downloading -> "กำลังโหลดอัปเดต ${state.percent}%" to UpdateBlue
        is UpdateState.NeedsPermission -> "อัปเดตครั้งแรก: กดอนุญาตให้แอปนี้ติดตั้งอัปเดต แล้วกดย้อนกลับมา" to UpdateBlue
        // Handed off to the system installer.
        is UpdateState.Installing -> "กด \"ติดตั้ง\" / \"อัปเดต\" ในหน้าต่างที่ขึ้นมา · แอปจะเปิดใหม่เป็นเวอร์ชันล่าสุด" to UpdateBlue
        // Failed; a retry is offered below when the APK is known.
        is UpdateState.Failed -> state.message to ErrorRed
        UpdateState.UpToDate -> if (showQuiet) "✓ แอปเป็นเวอร์ชันล่าสุดแล้ว" to SuccessGreen else return
        UpdateState.Idle -> return
        UpdateState.Checking -> if (showQuiet) "กำลังตรวจหาอัปเดต…" to Color.Gray else return
    }

    // The card background is the state's text color at 10% alpha, keeping each state's tint
    // consistent.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        shape = MaterialTheme.shapes.medium,
        color = color.copy(alpha = 0.10f),
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(text, color = color, fontWeight = FontWeight.Bold)
            // Release note of an available build.
            (state as? UpdateState.Available)?.apk?.note?.let {
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
            if (state is UpdateState.Downloading) {
                LinearProgressIndicator(
                    progress = { state.percent / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = UpdateBlue,
                )
            }

            // The single primary action to offer for this state, if any.
            val action: Pair<String, () -> Unit>? = when {
                state is UpdateState.Available -> "อัปเดตเลย" to onUpdate
                state is UpdateState.NeedsPermission -> "ไปหน้าอนุญาต" to onAllow
                // Retry needs a known APK; a failure without one only offers dismiss.
                state is UpdateState.Failed && state.apk != null -> "ลองใหม่" to onUpdate
                else -> null
            }
            // Dismiss is offered only for the states the user can act on.
            val showDismiss = state is UpdateState.Available
                || state is UpdateState.Failed
                || state is UpdateState.NeedsPermission

            // Checking, UpToDate, Downloading and Installing reach here with neither, so no button
            // row is laid out.
            if (action != null || showDismiss) {
                // The primary action takes the free width with a 48dp minimum height.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (action != null) {
                        // The weight lets the button fill the width left over beside Dismiss.
                        Button(
                            onClick = action.second,
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = UpdateBlue),
                        ) { Text(action.first, fontWeight = FontWeight.Bold) }
                    }
                    if (showDismiss) {
                        TextButton(onClick = onDismiss, content = ComposableSingletonsUpdateBarKt.laterLabel)
                    }
                }
            }
        }
    }
}
