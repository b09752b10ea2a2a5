package th.co.welvifen.wh55.data.auth

import kotlinx.coroutines.flow.Flow

/**
 * ที่เก็บโทเค็น + ข้อมูลผู้ใช้ + ชื่อล็อกอินล่าสุด
 */
interface SessionStore {
    /** เซสชันปัจจุบัน — null = ยังไม่ล็อกอิน */
    val session: Flow<StoredSession?>

    /** ชื่อล็อกอินล่าสุด — null = ยังไม่เคย */
    val lastUsername: Flow<String?>

    /** บันทึกเซสชันใหม่ (ล็อกอินสำเร็จ) */
    suspend fun save(session: StoredSession)

    /** ล้างเซสชัน */
    suspend fun clear()
}
