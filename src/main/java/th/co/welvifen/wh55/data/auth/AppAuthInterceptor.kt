package th.co.welvifen.wh55.data.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor — แนบ X-App-Client เสมอ + แนบ X-App-Token ถ้า login แล้ว.
 * ถ้าตอบ 401 + requires_login: true (และมี token) → session.onLoginRequired().
 */
class AppAuthInterceptor(
    private val clientName: String,
    private val session: AuthSession,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once so the header and the 401 check see the same token.
        val token = session.token
        val req = chain.request().newBuilder()
            .header("X-App-Client", clientName)
            .apply { if (token != null) header("X-App-Token", token) }
            .build()
        val resp = chain.proceed(req)
        // peekBody copies up to 16 KiB, leaving the body unread for the caller.
        if (resp.code == 401 && token != null && isLoginRequired(resp.peekBody(16 * 1024).string())) {
            session.onLoginRequired()
        }
        return resp
    }
}
