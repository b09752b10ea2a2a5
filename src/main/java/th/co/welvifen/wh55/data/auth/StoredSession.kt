package th.co.welvifen.wh55.data.auth

/** เซสชันที่เก็บไว้ — โทเค็น + ผู้ใช้ ไม่มีรหัสผ่าน */
data class StoredSession(
    val token: String,
    val user: SignedInUser,
)
