/*
 * Builds the app's shared services once from the application context: DataStore-backed settings
 * and session, a device label, one OkHttp client and the HTTP APIs layered on it, and an updater.
 * Property initializers and the init block run in textual order, so session exists before the auth
 * interceptor captures it. The same AuthSession is exposed to callers and read by that interceptor
 * on each request.
 */
package th.co.welvifen.wh55.di

import android.content.Context
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import th.co.welvifen.wh55.BuildConfig
import th.co.welvifen.wh55.alert.Alerts
import th.co.welvifen.wh55.alert.DeviceAlerts
import th.co.welvifen.wh55.data.api.ApiClient
import th.co.welvifen.wh55.data.api.HttpOutboundApi
import th.co.welvifen.wh55.data.api.HttpPalletApi
import th.co.welvifen.wh55.data.api.HttpWh55Api
import th.co.welvifen.wh55.data.api.OutboundApi
import th.co.welvifen.wh55.data.api.PalletApi
import th.co.welvifen.wh55.data.api.RetryIdempotentGetInterceptor
import th.co.welvifen.wh55.data.api.Wh55Api
import th.co.welvifen.wh55.data.auth.AppAuthInterceptor
import th.co.welvifen.wh55.data.auth.AuthApi
import th.co.welvifen.wh55.data.auth.AuthSession
import th.co.welvifen.wh55.data.auth.DataStoreSessionStore
import th.co.welvifen.wh55.data.auth.HttpAuthApi
import th.co.welvifen.wh55.data.settings.DataStoreSettingsRepository
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.data.update.AppUpdater
import th.co.welvifen.wh55.scan.ScanBus
import java.util.concurrent.TimeUnit

// Manual dependency container: builds the app's shared services once.
class AppContainer(context: Context) {
    val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the rest of the scope.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val settings: SettingsRepository = DataStoreSettingsRepository(appContext, BuildConfig.DEFAULT_SERVER_URL)
    val session: AuthSession = AuthSession(DataStoreSessionStore(appContext), appScope)
    val deviceName: String

    private val okHttp: OkHttpClient
    private val apiClient: ApiClient
    val api: Wh55Api
    val authApi: AuthApi
    val palletApi: PalletApi
    val outboundApi: OutboundApi
    val updater: AppUpdater

    // One bus per container: scan sources publish here and scanner screens collect it.
    val scanBus: ScanBus = ScanBus()

    var allowCleartext: Boolean = false
        private set

    // Device feedback layer that screens raise errors/messages through.
    val alerts: Alerts = DeviceAlerts(appContext)

    init {
        // ANDROID_ID can be null; the empty fallback is dropped by the filter below.
        val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // For example, model "TC21" with an id ending "a1b2" gives "TC21 · a1b2". A blank model
        // leaves only the id tail, and if both parts are empty the name is "".
        deviceName = listOf(Build.MODEL?.trim().orEmpty(), androidId.takeLast(4)).filter { it.isNotEmpty() }.joinToString(" · ")

        // The auth interceptor is added first, so it is outermost and wraps the retry interceptor.
        // The pool keeps at most 5 idle connections, each evicted after 3 seconds idle.
        okHttp = OkHttpClient.Builder()
            // Fail fast, and never retry automatically on a connection failure.
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            // Reuse connections, but evict idle ones quickly.
            .connectionPool(ConnectionPool(5, 3, TimeUnit.SECONDS))
            .addInterceptor(AppAuthInterceptor("wh55-android/${BuildConfig.VERSION_NAME}", session))
            .addInterceptor(RetryIdempotentGetInterceptor())
            .build()
        // All four HTTP APIs share this ApiClient, so they share one pool and one interceptor
        // chain. The updater's client comes from newBuilder, which keeps those interceptors and
        // the pool and overrides only the timeouts.
        apiClient = ApiClient(okHttp)
        api = HttpWh55Api(apiClient)
        authApi = HttpAuthApi(apiClient)
        palletApi = HttpPalletApi(apiClient)
        outboundApi = HttpOutboundApi(apiClient)
        // The updater's download client has no total call timeout and a longer per-read timeout.
        updater = AppUpdater(
            appContext, apiClient,
            okHttp.newBuilder()
                .callTimeout(0, TimeUnit.SECONDS)     // unbounded total
                .readTimeout(60, TimeUnit.SECONDS)    // per-read stall guard
                .build()
        )
    }
}
