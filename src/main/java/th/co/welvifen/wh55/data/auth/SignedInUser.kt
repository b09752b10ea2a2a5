package th.co.welvifen.wh55.data.auth

/** ผู้ใช้ที่ล็อกอิน — username + ชื่อที่แสดง */
data class SignedInUser(
    val username: String,
    val displayName: String,
)
