package th.co.welvifen.wh55.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import th.co.welvifen.wh55.data.api.LenientIntSerializer

/**
 * ผลของการล็อกอินสำเร็จ — โทเค็น + ข้อมูลผู้ใช้ + จำนวนชั่วโมงของเซสชันเมื่อไม่ได้ใช้งาน
 * ไม่มี `idle_hours` → ค่าตั้งต้น 12 ชั่วโมง
 */
@Serializable
data class LoginResult(
    val token: String,
    @SerialName("idle_hours")
    @Serializable(with = LenientIntSerializer::class)
    val idleHours: Int = 12,
    val user: AppUserDto,
)
