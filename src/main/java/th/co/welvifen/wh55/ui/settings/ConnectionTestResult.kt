package th.co.welvifen.wh55.ui.settings

/** ผลการทดสอบการเชื่อมต่อ */
sealed interface ConnectionTestResult {
    /** เชื่อมต่อสำเร็จ */
    data class Success(val waiting: Int, val review: Int) : ConnectionTestResult
    /** ถึงเซิร์ฟเวอร์ได้ แต่ login ยังไม่ผ่าน */
    data object ReachableNeedsLogin : ConnectionTestResult
    /** เชื่อมไม่ได้ */
    data class Failure(val message: String) : ConnectionTestResult
}
