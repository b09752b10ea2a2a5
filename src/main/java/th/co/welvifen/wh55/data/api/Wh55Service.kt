package th.co.welvifen.wh55.data.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit interface ดิบ — คืน [Response] ของ [ResponseBody] เพื่อให้อ่านและ parse body เองได้
 * ทั้งคำตอบ 2xx และ non-2xx
 *
 * route ส่งเป็น query param ของ `index.php`
 */
interface Wh55Service {

    /**
     * query param อื่นส่งผ่าน `@QueryMap` — Retrofit URL-encode ให้เอง
     */
    @Headers("Accept: application/json")
    @GET("index.php")
    suspend fun get(
        @Query("route") route: String,
        @QueryMap query: Map<String, String>,
        @Header("X-Device-Token") deviceToken: String?,
    ): Response<ResponseBody>

    /**
     * This returns the same raw response as get, so non-2xx bodies stay readable. The route stays
     * in the query string and the payload goes in the body. Retrofit omits the header when
     * deviceToken is null.
     */
    @Headers("Accept: application/json")
    @POST("index.php")
    suspend fun post(
        @Query("route") route: String,
        @Body body: RequestBody,
        @Header("X-Device-Token") deviceToken: String?,
    ): Response<ResponseBody>
}
