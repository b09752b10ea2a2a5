/*
 * Renders the login form from LoginViewModel state, collected in a lifecycle-aware way, and sends
 * each username and password edit back through the view model's change handlers. Submitting from
 * the keyboard's Done action or from the button follows one path: hide the soft keyboard, then
 * call login. While state.loading is true, both fields and the button are disabled. The screen
 * moves focus to an input field only after a server URL is present, and it leaves navigation to
 * settings to the caller's onOpenSettings callback.
 */
package th.co.welvifen.wh55.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

/** Login screen — Thai UI, ≥56dp button. */
@Composable
fun LoginScreen(
    onOpenSettings: () -> Unit,
    viewModel: LoginViewModel = viewModel(factory = LoginViewModel.Factory),
) {
    // Recomposes whenever the view model emits. The screen reads username, password, loading,
    // error and serverUrl from this one state object.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Both requesters are remembered so they survive recomposition. They are bound to the fields
    // by the focusRequester modifiers below, and the effect runs after composition, so they are
    // attached by the time focus is requested.
    val usernameFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Keyed on keyboard and viewModel, so the lambda is rebuilt only when one of them changes. The
    // Done action and the button share it, so both paths hide the keyboard before logging in.
    val submit = remember(keyboard, viewModel) {
        {
            keyboard?.hide()
            viewModel.login()
        }
    }

    // Once a server is configured, focus the first field that still needs input.
    LaunchedEffect(state.serverUrl) {
        // With no server configured there is nothing to log in to, so focus is left alone. The
        // effect is keyed on serverUrl, so it runs again when the URL changes, and username edits
        // do not retrigger it.
        if (state.serverUrl.isEmpty()) return@LaunchedEffect
        // Example: if the state already holds a username when a URL arrives, focus skips to the
        // password field.
        if (state.username.isEmpty()) usernameFocus.requestFocus() else passwordFocus.requestFocus()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("เข้าสู่ระบบ") },
                actions = {
                    TextButton(onClick = onOpenSettings) {
                        // The screen only invokes the callback here; moving to the settings screen
                        // is the caller's job.
                        Text("ตั้งที่อยู่เซิร์ฟเวอร์", style = MaterialTheme.typography.bodyLarge)
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "คลัง 55 · เครื่องยิง",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "ล็อกอินด้วยบัญชีของตัวเอง ระบบจะบันทึกว่าใครตรวจนับ จัดพาเลส และยืนยันเข้าสต๊อก",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )

            // Ascii input with no capitalization or autocorrect sends typed names to the view
            // model unaltered. Because showKeyboardOnFocus is false, the automatic focus above
            // does not pop up the soft keyboard.
            OutlinedTextField(
                value = state.username,
                onValueChange = viewModel::onUsernameChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(usernameFocus),
                label = { Text("ชื่อผู้ใช้", style = MaterialTheme.typography.bodyLarge) },
                singleLine = true,
                enabled = !state.loading,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Next,
                    showKeyboardOnFocus = false,
                ),
                keyboardActions = KeyboardActions(
                    onNext = {
                        passwordFocus.requestFocus()
                        keyboard?.show()
                    },
                ),
            )

            // Done submits directly through the shared lambda, and the password is masked on
            // screen only; the view model still receives plain text.
            OutlinedTextField(
                value = state.password,
                onValueChange = viewModel::onPasswordChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(passwordFocus),
                label = { Text("รหัสผ่าน", style = MaterialTheme.typography.bodyLarge) },
                singleLine = true,
                enabled = !state.loading,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                    showKeyboardOnFocus = false,
                ),
                keyboardActions = KeyboardActions(onDone = { submit() }),
            )

            // The message appears only while error is non-null, between the fields and the button.
            state.error?.let { err ->
                Text(
                    text = err,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // Disabling the button while loading blocks a second login call during a request, and
            // the label below switches to its in-progress text.
            Button(
                onClick = submit,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp),
                enabled = !state.loading,
            ) {
                Text(
                    if (state.loading) "กำลังเข้าสู่ระบบ…" else "เข้าสู่ระบบ",
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            // Shows serverUrl as stored; before a server is set, nothing follows the label.
            Text(
                "เซิร์ฟเวอร์: ${state.serverUrl}\n" +
                    "ยังไม่มีบัญชีหรือลืมรหัสผ่าน แจ้งผู้ดูแลระบบ",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            )
        }
    }
}
