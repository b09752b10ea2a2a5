/*
 * Builds the app's navigation graph and decides where it starts and where it goes when the
 * signed-in user changes. The start route is picked once, after the session reports ready, from
 * stored settings and the current user: settings when unconfigured, login when signed out,
 * otherwise the home route for the saved mode. After that, an effect keyed on the user sends a
 * signed-out user to login and moves a newly signed-in user from login to home. Each route's
 * screen gets navigation callbacks, and switchMode saves the chosen home mode and rebuilds the
 * back stack on that mode's home.
 */
package th.co.welvifen.wh55.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import th.co.welvifen.wh55.data.auth.AuthApi
import th.co.welvifen.wh55.data.auth.AuthSession
import th.co.welvifen.wh55.data.settings.HomeMode
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanBus
import th.co.welvifen.wh55.ui.document.DocumentScreen
import th.co.welvifen.wh55.ui.ks.KsPalletScreen
import th.co.welvifen.wh55.ui.ks.KsTripsScreen
import th.co.welvifen.wh55.ui.login.LoginScreen
import th.co.welvifen.wh55.ui.outbound.OutboundScreen
import th.co.welvifen.wh55.ui.pallet.PalletReceiveScreen
import th.co.welvifen.wh55.ui.pallet.PalletSearchScreen
import th.co.welvifen.wh55.ui.queue.QueueScreen
import th.co.welvifen.wh55.ui.settings.ScanTestScreen
import th.co.welvifen.wh55.ui.settings.SettingsScreen

/** App navigation graph; the start route is chosen once the session is ready and settings are loaded. */
@Composable
fun Wh55NavHost(
    settings: SettingsRepository,
    scanBus: ScanBus,
    session: AuthSession,
    authApi: AuthApi,
) {
    val user by session.user.collectAsStateWithLifecycle()
    val sessionReady by session.ready.collectAsStateWithLifecycle()

    // start destination latches once: settings → login → mode home
    var start by remember { mutableStateOf<String?>(null) }
    // The effect restarts when sessionReady changes, so it only picks a start route once the
    // session has finished loading.
    LaunchedEffect(settings, sessionReady) {
        if (!sessionReady) return@LaunchedEffect
        // Once start is set it is never recomputed, so the NavHost start destination stays fixed
        // for this composition.
        if (start != null) return@LaunchedEffect
        // first() reads the current stored settings once, suspending until the repository emits a
        // value.
        val saved = settings.settings.first()
        start = when {
            !saved.configured -> Routes.SETTINGS
            // Reads the session's live value at this moment rather than the collected user state.
            session.user.value == null -> Routes.LOGIN
            else -> Routes.home(saved.homeMode)
        }
    }
    // Until a start route is chosen, this composable renders nothing and never creates the nav
    // controller.
    val startDest = start ?: return

    val nav = rememberNavController()
    val scope = rememberCoroutineScope()

    // signed out → back to login; signed in while on login → home
    LaunchedEffect(user) {
        // If the controller has no current destination yet, the user change is ignored.
        val route = nav.currentDestination?.route ?: return@LaunchedEffect
        if (user == null && route !in Routes.PUBLIC) {
            // Popping up to the graph id inclusive empties the whole back stack, so Back cannot
            // reach a protected screen after sign-out; launchSingleTop avoids stacking a second
            // login.
            nav.navigate(Routes.LOGIN) { popUpTo(nav.graph.id) { inclusive = true }; launchSingleTop = true }
        } else if (user != null && route == Routes.LOGIN) {
            val saved = settings.settings.first()
            // Login is popped inclusive, so Back from home does not return to the login screen.
            nav.navigate(Routes.home(saved.homeMode)) { popUpTo(Routes.LOGIN) { inclusive = true } }
        }
    }

    NavHost(navController = nav, startDestination = startDest) {
        composable(Routes.LOGIN) {
            LoginScreen(onOpenSettings = { nav.navigate(Routes.SETTINGS) })
        }
        composable(Routes.QUEUE) {
            QueueScreen(
                userName = user?.displayName,
                onOpenDocument = { no -> nav.navigate(Routes.document(no)) { launchSingleTop = true } },
                onOpenPallets = { docId, palletId ->
                    nav.navigate(Routes.pallets(docId, palletId)) { launchSingleTop = true }
                },
                onOpenOutbound = { nav.navigate(Routes.OUTBOUND) { launchSingleTop = true } },
                onOpenPalletSearch = { nav.navigate(Routes.palletSearch()) { launchSingleTop = true } },
                onOpenBuilder = { id -> nav.navigate(Routes.ksTrip(id)) { launchSingleTop = true } },
                onSwitchToKs = { switchMode(scope, nav, settings, HomeMode.KS) },
                onOpenSettings = { nav.navigate(Routes.SETTINGS) },
                onLogout = { scope.launch { authApi.logout(settings.settings.first().server); session.signOut() } },
            )
        }
        composable(Routes.KS) {
            KsTripsScreen(
                warehouseName = user?.displayName,
                onTripClick = { id -> nav.navigate(Routes.ksTrip(id)) { launchSingleTop = true } },
                onSwitchMode = { switchMode(scope, nav, settings, HomeMode.WH55) },
                onSettingsClick = { nav.navigate(Routes.SETTINGS) },
                onPalletSearchClick = { nav.navigate(Routes.palletSearch()) { launchSingleTop = true } },
            )
        }
        // documentId is read as an Int; if no arguments bundle is present, 0 is used.
        composable(
            Routes.KS_TRIP,
            arguments = listOf(navArgument("documentId") { type = NavType.IntType }),
        ) { entry ->
            val id = entry.arguments?.getInt("documentId") ?: 0
            KsPalletScreen(
                documentId = id,
                onBack = { nav.popBackStack() },
                onPalletClick = { palletId -> nav.navigate(Routes.pallets(id, palletId)) { launchSingleTop = true } },
            )
        }
        composable(
            Routes.PALLETS,
            arguments = listOf(
                navArgument("documentId") { type = NavType.IntType },
                navArgument("palletId") { type = NavType.IntType; defaultValue = 0 },
            ),
        ) { entry ->
            val docId = entry.arguments?.getInt("documentId") ?: 0
            // palletId defaults to 0 when the route leaves it out.
            val palletId = entry.arguments?.getInt("palletId") ?: 0
            // Switching pallets pops the current pallets entry before pushing the new one, so the
            // stack keeps a single pallets screen and Back goes to whatever opened it.
            PalletReceiveScreen(
                documentId = docId, initialPalletId = palletId,
                onBack = { nav.popBackStack() },
                onSwitchPallet = { documentId, palletId -> nav.navigate(Routes.pallets(documentId, palletId)) { popUpTo(Routes.PALLETS) { inclusive = true } } },
            )
        }
        composable(Routes.OUTBOUND) {
            OutboundScreen(onBack = { nav.popBackStack() })
        }
        composable(
            Routes.PALLET_SEARCH,
            arguments = listOf(navArgument("palletId") { type = NavType.IntType; defaultValue = 0 }),
        ) { entry ->
            val seedId = entry.arguments?.getInt("palletId") ?: 0
            // A route without palletId seeds the search with 0.
            PalletSearchScreen(
                initialId = seedId,
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.SETTINGS) {
            // When settings is the start destination, for example on an unconfigured first run,
            // there is no previous entry and the screen gets no back action.
            val canGoBack = nav.previousBackStackEntry != null
            SettingsScreen(
                onBack = if (canGoBack) ({ nav.popBackStack() }) else null,
                onSaved = {
                    // land on login or the mode's home screen after saving
                    scope.launch {
                        val signedIn = session.user.value != null
                        val home = Routes.home(settings.settings.first().homeMode)
                        val dest = if (!signedIn) Routes.LOGIN else home
                        // popBackStack returns false when dest is not on the stack. Example: first
                        // run starts on settings while signed out, login is not on the stack, so
                        // the code navigates to login and removes settings.
                        if (!nav.popBackStack(dest, inclusive = false)) {
                            nav.navigate(dest) { popUpTo(Routes.SETTINGS) { inclusive = true } }
                        }
                    }
                },
                onOpenScanTest = { nav.navigate(Routes.SCAN_TEST) },
            )
        }
        composable(Routes.SCAN_TEST) {
            ScanTestScreen(settings = settings, scanBus = scanBus, onBack = { nav.popBackStack() })
        }
        // A missing documentNo argument becomes an empty string.
        composable(Routes.DOCUMENT) { entry ->
            DocumentScreen(
                documentNo = entry.arguments?.getString("documentNo").orEmpty(),
                onBack = { nav.popBackStack() },
            )
        }
    }
}

/** Persist the mode flip, then rebuild the stack on that mode's home screen. */
private fun switchMode(
    scope: CoroutineScope,
    nav: NavHostController,
    settings: SettingsRepository,
    mode: HomeMode,
) {
    // The save runs in a coroutine, and the navigation below starts without waiting for it to
    // finish.
    scope.launch { settings.save(settings.settings.first().copy(homeMode = mode)) }
    nav.navigate(Routes.home(mode)) {
        // Clearing the whole graph drops the previous mode's home, so Back cannot return to it.
        popUpTo(nav.graph.id) { inclusive = true }
        launchSingleTop = true
    }
}
