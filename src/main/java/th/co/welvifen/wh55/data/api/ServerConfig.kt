/*
 * Holds a base URL and an optional device token, which defaults to null.
 */
package th.co.welvifen.wh55.data.api

data class ServerConfig(
    val baseUrl: String,
    val deviceToken: String? = null,
)
