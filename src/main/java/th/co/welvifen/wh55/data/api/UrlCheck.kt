package th.co.welvifen.wh55.data.api

/**
 * ผลของการตรวจ URL
 */
sealed interface UrlCheck {
    /** ใช้ได้ — [baseUrl] คือ URL ที่ใช้ */
    data class Valid(val baseUrl: String) : UrlCheck

    /** ใช้ไม่ได้ — [message] บอกเหตุผล */
    data class Invalid(val message: String) : UrlCheck
}
