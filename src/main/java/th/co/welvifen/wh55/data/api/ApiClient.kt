package th.co.welvifen.wh55.data.api

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

/**
 * App API gateway — generic `GET` / `POST` wrappers around [Wh55Service].
 *
 * Builds one Retrofit [Wh55Service] per baseUrl and caches it keyed by the URL
 * string. When a request targets a different base URL, a new service is built and
 * replaces the cached one.
 *
 * All calls run on [Dispatchers.IO]. Transport problems become typed [ApiResult.Failure]s
 * (Thai messages) via [interpretResponse] and [failureFor]; only cancellation is rethrown.
 */
class ApiClient(private val okHttp: OkHttpClient) {

    // (baseUrl → service) for the last server used.
    private var cached: Pair<String, Wh55Service>? = null

    /**
     * The lock makes the cache check and its replacement one step, so concurrent callers on IO
     * threads never read or overwrite the pair midway.
     */
    @Synchronized
    internal fun service(baseUrl: String): Wh55Service {
        cached?.let { (url, svc) -> if (url == baseUrl) return svc }
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl) // must end with a slash
            .client(okHttp)
            .build()
        val svc = retrofit.create(Wh55Service::class.java)
        // Only one entry is kept: alternating between two servers rebuilds the service on every
        // switch.
        cached = baseUrl to svc
        return svc
    }

    /**
     * GET [route] with optional extra query args, sending the server's device token.
     */
    suspend fun get(
        server: ServerConfig,
        route: String,
        query: Map<String, String> = emptyMap(),
    ): ApiResult<JsonObject> = execute { service(server.baseUrl).get(route, query, server.deviceToken) }

    /**
     * POST a JSON [body] to [route], sending the server's device token.
     */
    suspend fun post(
        server: ServerConfig,
        route: String,
        body: JsonObject,
    ): ApiResult<JsonObject> = execute {
        // The JSON object is sent as its serialized text, labelled with the UTF-8 JSON media type.
        val requestBody = body.toString().toRequestBody(JSON_MEDIA_TYPE)
        service(server.baseUrl).post(route, requestBody, server.deviceToken)
    }

    /** Run one HTTP call on IO and interpret the raw result; only cancellation is rethrown. */
    private suspend fun execute(
        call: suspend () -> Response<ResponseBody>,
    ): ApiResult<JsonObject> = withContext(Dispatchers.IO) {
        try {
            val response = call()
            // Non-2xx responses put their content in errorBody, so either one is read. `use`
            // closes it after reading.
            val text = (response.body() ?: response.errorBody())?.use { it.string() }
            interpretResponse(response.code(), text)
        } catch (e: CancellationException) {
            throw e // preserve structured-concurrency cancellation
        } catch (e: Exception) {
            failureFor(e)
        }
    }
}
