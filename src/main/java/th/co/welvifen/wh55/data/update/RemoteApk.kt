package th.co.welvifen.wh55.data.update

/** The newest APK that the server offers (`latest_apk` of api-downloads). */
data class RemoteApk(
    val id: Int,
    val title: String,
    val version: String?,
    val note: String?,
    val sizeBytes: Long,
    val sha256: String,
    val createdAt: String?,
) {
    /** What the update bar names the file by: its version, else its title. */
    val label: String get() = version ?: title
}
