/*
 * Detects a login-required reply, meaning HTTP 401 with a JSON object whose requires_login is
 * true. One form parses the raw body string the interceptor peeks. The other reads an already
 * parsed Failure body. Both return false when data is absent or malformed.
 */
@file:JvmName("AppAuthInterceptorKt")

package th.co.welvifen.wh55.data.auth

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.apiJson

/** ตรวจมี "requires_login": true (default false) จาก body string ที่เห็น 401 */
fun isLoginRequired(body: String?): Boolean {
    if (body == null) return false
    return try {
        // A root that is not a JSON object, such as an array, gives false.
        val obj = apiJson.parseToJsonElement(body) as? JsonObject ?: return false
        (obj["requires_login"] as? JsonPrimitive)?.booleanOrNull == true
    } catch (_: Throwable) {
        false
    }
}

/** Failure ที่เป็น HTTP 401 + "requires_login": true. */
fun ApiResult.Failure.isLoginRequired(): Boolean {
    if (httpCode != 401) return false
    val json = body ?: return false
    return (json["requires_login"] as? JsonPrimitive)?.booleanOrNull == true
}
