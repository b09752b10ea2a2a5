/*
 * Checks the server's `api-downloads` JSON for the newest APK, compares its sha256 with a hash of
 * the installed APK, and publishes the outcome through `state` as an `UpdateState`.
 * `downloadAndInstall` acts only on a state that still carries a `RemoteApk`, which `check`
 * produces. It then moves through Downloading, verification and a `PackageInstaller` session
 * ending in Installing. The commit result comes back later through `onInstallResult`. Across calls
 * it keeps the last check time, a cached own-APK hash, and a skipped hash in shared preferences.
 */
package th.co.welvifen.wh55.data.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import th.co.welvifen.wh55.data.api.ApiClient
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.ServerConfig

/**
 * Self-updater: ดึงข้อมูล APK ล่าสุดจากเว็บ (`api-downloads` → latest_apk),
 * เทียบ sha256 กับของที่ติดตั้งอยู่, ดาวน์โหลด + ตรวจ + ติดตั้งด้วย [PackageInstaller].
 *
 * สถานะ [state] ให้ UI แสดงผล / ความคืบหน้า.
 */
class AppUpdater(
    private val context: Context,
    private val client: ApiClient,
    private val http: OkHttpClient,
) {
    /**
     * Holds only `KEY_SKIP_SHA`: the hash of a download that failed verification, which `check`
     * then reports as UpToDate instead of offering again.
     */
    private val prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE)
    /**
     * The only record of progress. `check`, `downloadAndInstall`, the download loop,
     * `onInstallResult` and `dismiss` all write it, and each reads it first to decide whether to
     * act.
     */
    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    /** sha256 ที่ติดตั้งอยู่ — คิดครั้งเดียว คีย์ตาม lastUpdateTime (กันอ่าน+ฮาชซ้ำ). */
    private var ownSha: Pair<Long, String>? = null
    /**
     * Set before the network call, so a failed check also starts the throttle window.
     */
    private var lastCheckAt = 0L

    /** เช็กอัปเดต (ข้ามเมื่อเพิ่งเช็กไม่นาน เว้นแต่ force). */
    suspend fun check(server: ServerConfig, force: Boolean = false) {
        val now = System.currentTimeMillis()
        // A check that arrives while a check, download or install is under way returns without
        // changing state.
        if (_state.value is UpdateState.Downloading || _state.value is UpdateState.Installing ||
            _state.value is UpdateState.Checking) return
        // With CHECK_EVERY_MS at 600,000, a check at t=1,000,000 makes a later unforced call at
        // 1,500,000 return (500,000 < 600,000), while one at 1,700,000 runs.
        if (!force && now - lastCheckAt < CHECK_EVERY_MS) return
        lastCheckAt = now
        // Only forced checks show Checking and surface errors. A background check that fails drops
        // quietly back to Idle.
        if (force) _state.value = UpdateState.Checking
        val result = client.get(server, "api-downloads")
        if (result is ApiResult.Failure) {
            _state.value = if (force) UpdateState.Failed(result.message) else UpdateState.Idle
            return
        }
        // Failure has returned above, so the result is handled as Success here.
        val root = (result as ApiResult.Success).value
        val remote = parseLatestApk(root)
        if (remote == null) {
            _state.value = UpdateState.UpToDate   // ไม่มีไฟล์ล่าสุด หรือข้อมูลไม่ครบ
            return
        }
        // Hashes the installed APK on the IO dispatcher, reusing the cached hash while
        // `lastUpdateTime` is unchanged.
        val installed = installedSha()
        when {
            remote.sha256.equals(installed, ignoreCase = true) ->
                _state.value = UpdateState.UpToDate
            // ไฟล์นี้เคยตรวจไม่ผ่านมาแล้ว
            remote.sha256 == prefs.getString(KEY_SKIP_SHA, null) ->
                _state.value = UpdateState.UpToDate
            else -> _state.value = UpdateState.Available(remote)
        }
    }

    /** ดาวน์โหลด + ยืนยัน + ติดตั้ง. */
    suspend fun downloadAndInstall(server: ServerConfig) {
        // Only states carrying a `RemoteApk` lead to a download. A Failed without an apk, as set
        // after verification fails, ends here, so a rejected file is not fetched again from the
        // same banner.
        val remote = when (val s = _state.value) {
            is UpdateState.Available -> s.apk
            is UpdateState.NeedsPermission -> s.apk
            is UpdateState.Failed -> s.apk ?: return
            else -> return
        }
        // On Android 8+ without the install permission, the apk is kept in NeedsPermission so the
        // UI can open `permissionIntent` and call this again.
        if (!canInstall()) { _state.value = UpdateState.NeedsPermission(remote); return }

        _state.value = UpdateState.Downloading(remote, 0)
        val apk = try {
            download(server, remote)
        } catch (e: CancellationException) {
            // The update is offered again, so a later tap or check is not stuck on Downloading.
            _state.value = UpdateState.Available(remote)
            throw e  // ไม่กลืน cancel
        } catch (e: IOException) {
            // The apk is kept in Failed so the same update can be retried after a network error.
            _state.value = UpdateState.Failed(
                e.message ?: "โหลดไฟล์อัปเดตไม่สำเร็จ ตรวจสัญญาณ Wi-Fi แล้วลองใหม่",
                remote,
            )
            return
        }
        // Cancellation during hashing also restores Available, matching the download case.
        val verifyError = try { verify(apk, remote) } catch (e: CancellationException) {
            _state.value = UpdateState.Available(remote)
            throw e
        }
        if (verifyError != null) {
            // The file is deleted and its hash remembered. Failed carries no apk here, so neither
            // `downloadAndInstall` nor later checks offer this file again.
            apk.delete()
            // กันติดลูป "ดาวน์โหลด→ไม่ผ่าน" กับไฟล์เดิม: จำ sha ไว้ข้ามตอนเช็กครั้งถัดไป
            prefs.edit().putString(KEY_SKIP_SHA, remote.sha256).apply()
            _state.value = UpdateState.Failed(verifyError)
            return
        }
        try {
            // `install` returns once the session is committed. The real outcome arrives later
            // through `onInstallResult`.
            install(apk)
            // ไม่ reset เป็น Idle: รอ UpdateInstallReceiver ส่งผลคอมมิตกลับมา
            _state.value = UpdateState.Installing(remote)
        } catch (e: Exception) {
            // Keeping the apk lets the user retry when the session could not be opened or
            // committed.
            _state.value = UpdateState.Failed("เปิดหน้าติดตั้งไม่ได้: ${e.message ?: e.javaClass.simpleName}", remote)
        }
    }

    /** intent เปิดหน้า "อนุญาตติดตั้งแอปนี้" ของ Android 8+ (ตั้ง FLAG_ACTIVITY_NEW_TASK ไว้แล้ว). */
    fun permissionIntent(): Intent = Intent(
        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
        Uri.parse("package:${context.packageName}"),
    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * Before API 26 there is no per-app install permission to query, so true is returned.
     */
    fun canInstall(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()

    /** รับผลคอมมิตติดตั้งจาก [UpdateInstallReceiver] แล้วตั้งสถานะตามผล. */
    internal fun onInstallResult(status: Int, message: String?) {
        // The apk is recovered only if the state is still Installing. Otherwise the aborted case
        // falls back to Idle and the failures carry no apk.
        val installing = _state.value as? UpdateState.Installing
        _state.value = when (status) {
            // After a successful install the hash check will match the new APK, so UpToDate is
            // kept.
            PackageInstaller.STATUS_SUCCESS -> UpdateState.UpToDate
            // ถูกยกเลิก → กลับไปแสดงว่ามีอัปเดต
            PackageInstaller.STATUS_FAILURE_ABORTED -> installing?.let { UpdateState.Available(it.apk) }
                ?: UpdateState.Idle
            // Failed with the apk, so the user can retry after freeing space.
            PackageInstaller.STATUS_FAILURE_STORAGE ->
                UpdateState.Failed("พื้นที่ในเครื่องไม่พอสำหรับติดตั้งอัปเดต", installing?.apk)
            // Both statuses get the signing-key message and keep the apk.
            PackageInstaller.STATUS_FAILURE_CONFLICT, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE ->
                UpdateState.Failed("ติดตั้งทับไม่ได้: ไฟล์บนเว็บเซ็นด้วยกุญแจคนละตัวกับแอปที่ใช้อยู่ ต้องลบแอปเดิมแล้วติดตั้งใหม่", installing?.apk)
            else -> UpdateState.Failed("ติดตั้งอัปเดตไม่สำเร็จ${message?.let { ": $it" } ?: ""}",
                installing?.apk)
        }
    }

    /** ปิดป้ายแจ้งอัปเดต (ยกเว้นระหว่างโหลด/ติดตั้ง). */
    fun dismiss() {
        // Checking, Available, Failed and the other states can be dismissed; only an active
        // download or install cannot.
        if (_state.value is UpdateState.Downloading || _state.value is UpdateState.Installing) return
        _state.value = UpdateState.Idle
    }

    // ---- ภายใน -------------------------------------------------------------------------

    /** ดาวน์โหลด APK มาไว้ cacheDir/updates/wh55-update.apk — รายงาน % ระหว่างโหลด. */
    private suspend fun download(server: ServerConfig, remote: RemoteApk): File =
        withContext(Dispatchers.IO) {
            // Clearing the folder before each download leaves at most one update file in the
            // cache.
            val dir = File(context.cacheDir, "updates").apply { mkdirs() }
            dir.listFiles()?.forEach { it.delete() }   // กวาดไฟล์เก่า กันกิน cache แอป
            val out = File(dir, "wh55-update.apk")
            // Trailing slashes are trimmed so exactly one slash separates the base URL from
            // `index.php`.
            val url = server.baseUrl.trimEnd('/') + "/index.php?route=download-file&id=${remote.id}"
            // The device token header is added only when the server config has one.
            val req = Request.Builder().url(url)
                .apply { server.deviceToken?.let { header("X-Device-Token", it) } }
                .build()
            // `use` closes the response. A non-2xx code becomes an IOException, which
            // `downloadAndInstall` turns into a retryable Failed.
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("โหลดไฟล์อัปเดตไม่สำเร็จ (HTTP ${resp.code})")
                val body = resp.body
                // Content-Length is -1 when absent, so the parsed `sizeBytes` is used instead. If
                // both are 0, the percent stays 0.
                val total = body.contentLength().takeIf { it > 0 } ?: remote.sizeBytes
                body.byteStream().use { input ->
                    out.outputStream().use { output ->
                        val buf = ByteArray(64 * 1024)
                        var read: Int
                        var done = 0L
                        var lastPct = -1
                        // `read` returns -1 at end of stream, which ends the loop.
                        while (input.read(buf).also { read = it } >= 0) {
                            output.write(buf, 0, read)
                            done += read
                            // With total 10,000,000 and done 2,500,000, pct is 25. `coerceIn` caps
                            // it at 100 if more bytes arrive than declared.
                            val pct = if (total > 0) ((done * 100) / total).toInt().coerceIn(0, 100) else 0
                            // Emitting only on a change of whole percent bounds the updates to
                            // about 101 per download.
                            if (pct != lastPct) {
                                lastPct = pct
                                // Only a Downloading state gets the new percent; any other state
                                // is left as it is.
                                _state.update { if (it is UpdateState.Downloading) it.copy(percent = pct) else it }
                            }
                        }
                    }
                }
            }
            // A short or corrupt file is still returned; `verify` catches it through the hash.
            out
        }

    /** ยืนยันก่อนแตะ installer → null = ผ่าน, ไม่งั้นคือข้อความเหตุผล (ไทย). */
    private suspend fun verify(apk: File, remote: RemoteApk): String? = withContext(Dispatchers.IO) {
        // The hash comes first, so a truncated download is reported as incomplete before the file
        // is parsed.
        if (!sha256(apk).equals(remote.sha256, ignoreCase = true))
            return@withContext "ไฟล์ที่โหลดมาไม่ครบหรือเสีย กรุณาลองใหม่"
        // `archiveInfo` reads the APK's manifest; null means the file could not be parsed as a
        // package.
        @Suppress("DEPRECATION")
        val info = archiveInfo(apk) ?: return@withContext "ไฟล์บนเว็บไม่ใช่ไฟล์ติดตั้งแอปที่ใช้ได้"
        // Only an APK for this same package is installed over the app.
        if (info.packageName != context.packageName)
            return@withContext "ไฟล์ล่าสุดบนเว็บเป็นแอปคนละตัวกับที่ใช้อยู่ (${info.packageName}) จึงไม่ติดตั้งทับ"
        // The version code must be strictly greater. Equal or lower is rejected, and the message
        // shows the version names.
        if (PackageInfoCompat.getLongVersionCode(info) <= versionCode)
            return@withContext "ไฟล์ล่าสุดบนเว็บ (${info.versionName}) ไม่ใหม่กว่าแอปที่ใช้อยู่ (${versionName})"
        // null is the pass signal that `downloadAndInstall` checks.
        null
    }

    private fun install(apk: File) {
        val installer = context.packageManager.packageInstaller
        // A full install tied to this package name. `setSize` gives the installer the byte count
        // up front.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            .apply {
                setAppPackageName(context.packageName)
                setSize(apk.length())
                // API 31+: ขอคอมมิตโดยไม่ต้องให้ผู้ใช้ยืนยัน ถ้าระบบอนุญาต
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        // The session id also serves as the PendingIntent request code, giving each session its
        // own PendingIntent.
        val sessionId = installer.createSession(params)
        val session = installer.openSession(sessionId)
        try {
            session.use { s ->
                apk.inputStream().use { input ->
                    s.openWrite("wh55.apk", 0, apk.length()).use { out ->
                        input.copyTo(out)
                        // Flushes the written bytes to disk before the commit reads them.
                        s.fsync(out)   // ให้ข้อมูลลงดิสก์ครบก่อนคอมมิต
                    }
                }
                // ต้อง mutable ให้ระบบใส่ผลลัพธ์ลง intent ได้; intent ระบุคลาส UpdateInstallReceiver ชัดเจน
                val intent = Intent(context, UpdateInstallReceiver::class.java)
                // From API 31 the flag must be explicit, and MUTABLE lets the installer add its
                // status extras. UPDATE_CURRENT replaces the extras of a matching existing intent.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
                val pending = PendingIntent.getBroadcast(context, sessionId, intent, flags)
                // Commit returns immediately; the status is delivered as a broadcast to
                // `UpdateInstallReceiver`.
                s.commit(pending.intentSender)
            }
        } catch (e: Exception) {
            // A session that failed before its commit is abandoned, so its staged file goes too.
            installer.abandonSession(sessionId)
            throw e
        }
    }

    /** sha256 ของ APK ที่ติดตั้งอยู่ (อ่านจาก sourceDir; cache ไว้ตาม lastUpdateTime). */
    private suspend fun installedSha(): String = withContext(Dispatchers.IO) {
        // Package info is read on every call because `lastUpdateTime` is the cache key and changes
        // when the app is updated.
        val pkg = packageInfo()
        // On a cache hit the APK is not read again.
        ownSha?.let { (updateTime, sha) -> if (updateTime == pkg.lastUpdateTime) return@withContext sha }
        val sha = sha256(File(context.applicationInfo.sourceDir))
        ownSha = pkg.lastUpdateTime to sha
        sha
    }

    /**
     * Empty when the package has no versionName.
     */
    val versionName: String get() = packageInfo().versionName.orEmpty()

    /**
     * The long form covers both the version code and its major part.
     */
    val versionCode: Long get() = PackageInfoCompat.getLongVersionCode(packageInfo())

    private fun packageInfo(): PackageInfo =
        context.packageManager.getPackageInfo(context.packageName, 0)

    @Suppress("DEPRECATION")
    private fun archiveInfo(apk: File) =
        context.packageManager.getPackageArchiveInfo(apk.path, 0)

    companion object {
        // 10 minutes in milliseconds (10 × 60 × 1000 = 600,000).
        const val CHECK_EVERY_MS = 10 * 60 * 1000L
        private const val KEY_SKIP_SHA = "skip_sha"

        /**
         * ดึง `latest_apk` ออกจาก JSON ของ `api-downloads` — field types ยืดหยุ่น:
         * id/size_bytes อาจเป็นสตริง. null เมื่อไม่มี/ฟิลด์ไม่ครบ.
         */
        fun parseLatestApk(root: JsonObject): RemoteApk? {
            // A missing or non-object `latest_apk` gives null, which `check` reports as UpToDate.
            val apk = root["latest_apk"] as? JsonObject ?: return null
            // Returns null for a missing key, a non-primitive value, JSON null or a blank string.
            fun str(key: String): String? =
                (apk[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
            // The id may arrive as a number or a numeric string, since the primitive's content is
            // parsed. Anything else rejects the whole entry.
            val id = str("id")?.toIntOrNull() ?: return null
            val sha256 = str("sha256") ?: return null
            // Only id and sha256 are required. A `size_bytes` that is missing or not numeric
            // becomes 0, which `download` treats as unknown.
            return RemoteApk(
                id = id,
                title = str("title") ?: "แอป WH55",
                version = str("version"),
                note = str("note"),
                sizeBytes = (apk["size_bytes"] as? JsonPrimitive)
                    ?.let { it.longOrNull ?: it.contentOrNull?.toLongOrNull() } ?: 0L,
                sha256 = sha256,
                createdAt = str("created_at"),
            )
        }

        fun sha256(file: File): String {
            // Hashes the file in 64 KiB chunks, so the whole APK is never held in memory.
            val md = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buf = ByteArray(64 * 1024)
                var read: Int
                while (input.read(buf).also { read = it } >= 0) md.update(buf, 0, read)
            }
            // Two lowercase hex digits per byte give a 64-character string, matched
            // case-insensitively against the server's hash.
            return md.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
