/*
 * Holds an app user's id, username and display name as decoded from the API's display_name key.
 */
package th.co.welvifen.wh55.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import th.co.welvifen.wh55.data.api.LenientIntSerializer

@Serializable
data class AppUserDto(
    @Serializable(with = LenientIntSerializer::class) val id: Int = 0,
    val username: String = "",
    @SerialName("display_name") val displayName: String = "",
)
