/*
 * Retries a GET exactly once after an I/O failure, and other methods pass straight through.
 * Interrupted or timed-out calls are rethrown without a retry.
 */
package th.co.welvifen.wh55.data.api

import java.io.IOException
import java.io.InterruptedIOException

import okhttp3.Interceptor
import okhttp3.Response

class RetryIdempotentGetInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.method != "GET") return chain.proceed(request)
        return try {
            chain.proceed(request)
        } catch (e: InterruptedIOException) {
            throw e
        } catch (e: IOException) {
            // If the second attempt also fails, that exception reaches the caller.
            chain.proceed(request)
        }
    }
}
