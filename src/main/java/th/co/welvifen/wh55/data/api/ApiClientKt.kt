package th.co.welvifen.wh55.data.api

import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownServiceException
import javax.net.ssl.SSLException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/*
 * Mapping helpers for [ApiClient].
 *
 * The interpretation logic is a plain function over raw `(httpCode, body)` inputs.
 * Two independent signals determine success (an HTTP 2xx alone is NOT success):
 *  1. HTTP status in 200..299
 *  2. body JSON has `success: true`
 */

/** Thai message for a call that timed out. */
const val MESSAGE_TIMEOUT: String = "เซิร์ฟเวอร์ตอบช้า กรุณาลองใหม่"

internal val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

/**
 * Interpret a raw HTTP outcome into a typed [ApiResult].
 *
 * @param httpCode the HTTP status code of the response.
 * @param body     the raw response body, or null when there was none.
 */
internal fun interpretResponse(httpCode: Int, body: String?): ApiResult<JsonObject> {
    // Unparseable text, a JSON array or a primitive all end up null here, just like a missing
    // body.
    val json = body?.let { runCatching { apiJson.parseToJsonElement(it) }.getOrNull() as? JsonObject }

    // Body is missing or is not a JSON object → the server is not the expected API.
    // Tell the user to check the server URL rather than surfacing the generic server message.
    if (json == null) {
        // The HTTP code takes priority over the URL hint. For example, an HTML 502 page is
        // reported as "HTTP 502".
        val message =
            if (httpCode !in 200..299) "เซิร์ฟเวอร์ผิดพลาด (HTTP $httpCode)"
            else "เซิร์ฟเวอร์ตอบกลับไม่ใช่ข้อมูลของระบบคลัง ตรวจ URL server"
        return ApiResult.Failure(FailureKind.INVALID_RESPONSE, message, httpCode)
    }

    // Only a non-blank string is kept. A number or "  " gives null, so fallback texts apply.
    val message = (json["message"] as? JsonPrimitive)
        ?.takeIf { it.isString }
        ?.content
        ?.ifBlank { null }
    // A missing key, a JSON null or a number such as 1 leaves this null.
    val successFlag = (json["success"] as? JsonPrimitive)?.booleanOrNull

    return when {
        // Both signals must agree. A non-2xx code with `success: true` still falls through to
        // SERVER.
        httpCode in 200..299 && successFlag == true ->
            ApiResult.Success(json, message)

        // A 2xx JSON object without a boolean `success` flag is not an API response.
        successFlag == null && httpCode in 200..299 ->
            ApiResult.Failure(
                FailureKind.INVALID_RESPONSE,
                "เซิร์ฟเวอร์ตอบกลับไม่ใช่ข้อมูลของระบบคลัง ตรวจ URL server",
                httpCode,
                json,
            )

        else -> {
            // Non-2xx, or success flag explicitly false → real API/server failure.
            val serverMsg = message ?: "เกิดข้อผิดพลาด (HTTP $httpCode)"
            // The parsed body is returned with the failure so callers can read other error fields.
            ApiResult.Failure(FailureKind.SERVER, serverMsg, httpCode, json)
        }
    }
}

/**
 * Map an exception to a typed [ApiResult.Failure].
 *
 * `InterruptedIOException` covers OkHttp call/connect/read timeouts → TIMEOUT. Other
 * `IOException`s → NETWORK. Any other exception → INVALID_RESPONSE with its class name.
 */
internal fun failureFor(e: Exception): ApiResult.Failure = when (e) {
    is InterruptedIOException -> ApiResult.Failure(FailureKind.TIMEOUT, MESSAGE_TIMEOUT)
    // Cleartext HTTP is not permitted for this host on the device: suggest https://.
    is UnknownServiceException -> ApiResult.Failure(
        FailureKind.NETWORK,
        "เครื่องนี้ไม่อนุญาตให้ต่อแบบ http:// ไปที่ server นี้ กรุณาใช้ https://",
    )
    // TLS handshake failed (e.g. certificate problem or wrong device clock).
    is SSLException -> ApiResult.Failure(
        FailureKind.NETWORK,
        "เชื่อมต่อแบบปลอดภัย (HTTPS) ไม่สำเร็จ ตรวจ URL server หรือวันเวลาของเครื่อง",
    )
    is IOException -> ApiResult.Failure(
        FailureKind.NETWORK,
        "เชื่อมต่อเซิร์ฟเวอร์ไม่ได้ ตรวจสัญญาณ Wi-Fi หรือ URL server",
    )
    else -> ApiResult.Failure(FailureKind.INVALID_RESPONSE, "เกิดข้อผิดพลาดในแอป: ${e.javaClass.simpleName}")
}

/**
 * Decode a successful JSON [ApiResult] into a typed value via [block]. Failures pass
 * through untouched; an [IllegalArgumentException] from [block] becomes INVALID_RESPONSE.
 */
inline fun <T> ApiResult<JsonObject>.decode(block: (JsonObject) -> T): ApiResult<T> = when (this) {
    is ApiResult.Failure -> this
    is ApiResult.Success -> try {
        // The server's message carries over to the decoded result.
        ApiResult.Success(block(value), message)
    } catch (e: IllegalArgumentException) {
        // Only IllegalArgumentException is caught here, and any other exception from block
        // propagates. The undecoded JSON is kept as body.
        ApiResult.Failure(
            FailureKind.INVALID_RESPONSE,
            "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้",
            body = value,
        )
    }
}
