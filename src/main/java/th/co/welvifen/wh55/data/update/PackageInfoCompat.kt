package th.co.welvifen.wh55.data.update

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat

/** versionCode as a Long on every API level. */
fun PackageInfo.longVersionCodeCompat(): Long = PackageInfoCompat.getLongVersionCode(this)
