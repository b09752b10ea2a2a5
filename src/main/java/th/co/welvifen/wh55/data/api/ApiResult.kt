/*
 * Wraps a backend call's outcome as either a typed success value or a classified failure.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.json.JsonObject

/**
 * Discriminated result of a backend call.
 */
sealed interface ApiResult<out T> {
    data class Success<T>(val value: T, val message: String? = null) : ApiResult<T>
    /**
     * Typed as ApiResult<Nothing>, so one Failure fits any ApiResult<T> through the out variance.
     */
    data class Failure(
        val kind: FailureKind,
        val message: String,
        val httpCode: Int? = null,
        val body: JsonObject? = null,
    ) : ApiResult<Nothing>
}
