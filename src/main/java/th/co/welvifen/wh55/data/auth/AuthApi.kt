/*
 * Declares the suspend calls that sign a device in and out against a chosen server, wrapping each
 * outcome in ApiResult.
 */
package th.co.welvifen.wh55.data.auth

import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.ServerConfig

/** Auth HTTP seam. */
interface AuthApi {

    /**
     * Sends the username, password and device name to the given server.
     */
    suspend fun login(
        server: ServerConfig,
        username: String,
        password: String,
        deviceName: String,
    ): ApiResult<LoginResult>

    /** Server-side logout. */
    suspend fun logout(server: ServerConfig): ApiResult<Unit>
}
