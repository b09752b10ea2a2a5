/*
 * Implements AuthApi by posting JSON through ApiClient and reshaping its ApiResult. login sends
 * username, password and device_name, then decodes the response's "data" element into LoginResult.
 * Decode errors become an INVALID_RESPONSE failure that keeps the raw response. logout posts an
 * empty object and maps success to Unit. Client failures pass through unchanged in both methods.
 */
package th.co.welvifen.wh55.data.auth

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import th.co.welvifen.wh55.data.api.ApiClient
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.FailureKind
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.api.apiJson

class HttpAuthApi(private val client: ApiClient) : AuthApi {

    override suspend fun login(
        server: ServerConfig,
        username: String,
        password: String,
        deviceName: String,
    ): ApiResult<LoginResult> {
        val body = buildJsonObject {
            put("username", username)
            put("password", password)
            put("device_name", deviceName)
        }
        val result = client.post(server, "api-app-login", body)
        return when (result) {
            is ApiResult.Success -> try {
                // A missing or JSON-null "data" throws SerializationException, which is an
                // IllegalArgumentException, so the catch below turns it into INVALID_RESPONSE.
                val data = result.value["data"]
                    ?.takeIf { it !is JsonNull }
                    ?: throw SerializationException("ไม่มี data ในคำตอบ")
                // The server's message is carried over, and an absent idle_hours decodes as 12
                // through LoginResult's default.
                ApiResult.Success(apiJson.decodeFromJsonElement(LoginResult.serializer(), data), result.message)
            } catch (e: IllegalArgumentException) {
                ApiResult.Failure(FailureKind.INVALID_RESPONSE, "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้", body = result.value)
            }

            is ApiResult.Failure -> result
        }
    }

    override suspend fun logout(server: ServerConfig): ApiResult<Unit> {
        return when (val result = client.post(server, "api-app-logout", buildJsonObject {})) {
            is ApiResult.Success -> try {
                ApiResult.Success(Unit, result.message)
            } catch (e: IllegalArgumentException) {
                ApiResult.Failure(FailureKind.INVALID_RESPONSE, "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้", body = result.value)
            }

            is ApiResult.Failure -> result
        }
    }
}
