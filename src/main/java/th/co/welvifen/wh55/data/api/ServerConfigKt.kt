@file:JvmName("ServerConfigKt")

package th.co.welvifen.wh55.data.api

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Validates the server URL the user entered and normalizes it.
 *
 *   - blank                       → Invalid("กรุณากรอก URL server")
 *   - scheme-less                 → `https://` is prepended
 *   - http without allowCleartext → Invalid("ต้องใช้ https://")
 *   - unparseable                 → Invalid(reason)
 *   - otherwise                   → Valid(base URL ending in "/")
 */
fun checkServerUrl(input: String, allowCleartext: Boolean): UrlCheck {
    val trimmed = input.trim()
    if (trimmed.isEmpty()) {
        return UrlCheck.Invalid("กรุณากรอก URL server")
    }
    // Prepend https:// to a scheme-less entry.
    val withScheme = if (trimmed.contains("://")) trimmed else "https://$trimmed"

    // toHttpUrlOrNull accepts only http and https, so any other scheme also fails here.
    val parsed = withScheme.toHttpUrlOrNull()
        ?: return UrlCheck.Invalid("URL ไม่ถูกต้อง ต้องขึ้นต้นด้วย https:// หรือ http://")
    if (parsed.scheme == "http" && !allowCleartext) {
        return UrlCheck.Invalid("ต้องใช้ https://")
    }

    // Keep the non-empty path segments, drop a trailing "index.php", and
    // clear query and fragment.
    val segments = parsed.encodedPathSegments.filter { it.isNotEmpty() }.toMutableList()
    // On an empty path lastOrNull() is null and the comparison is false, so nothing is removed.
    if (segments.lastOrNull().equals("index.php", ignoreCase = true)) {
        segments.removeAt(segments.lastIndex)
    }
    val basePath = if (segments.isEmpty()) "/" else "/" + segments.joinToString("/") + "/"
    val normalized = parsed.newBuilder()
        .encodedPath(basePath)
        .query(null)
        .fragment(null)
        .build()
    return UrlCheck.Valid(normalized.toString())
}
