package th.co.welvifen.wh55.data.update

/** สถานะของตัวอัปเดตแอป ที่ UpdateBar และหน้าตั้งค่าแสดง */
sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data class Available(val apk: RemoteApk) : UpdateState
    data class NeedsPermission(val apk: RemoteApk) : UpdateState
    /** [percent] is 0..100 of the download. */
    data class Downloading(val apk: RemoteApk, val percent: Int) : UpdateState
    data class Installing(val apk: RemoteApk) : UpdateState
    /** [apk] is kept when a retry can go straight to the download. */
    data class Failed(val message: String, val apk: RemoteApk? = null) : UpdateState
}
