/*
 * Classifies why a backend call failed, for ApiResult.Failure's kind.
 */
package th.co.welvifen.wh55.data.api

enum class FailureKind { TIMEOUT, NETWORK, SERVER, INVALID_RESPONSE }
