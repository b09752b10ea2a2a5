package th.co.welvifen.wh55

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import th.co.welvifen.wh55.data.api.UrlCheck
import th.co.welvifen.wh55.data.api.checkServerUrl
import th.co.welvifen.wh55.data.settings.AppSettings
import th.co.welvifen.wh55.data.settings.HomeMode
import th.co.welvifen.wh55.data.settings.ScannerMode

@RunWith(AndroidJUnit4::class)
class AppBuildTest {
    @Test
    fun appFromManifestBuildsItsContainerAndKeepsSettings() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is Wh55App)
        val settings = (app as Wh55App).container.settings
        val saved = AppSettings(
            serverUrl = "https://wh.example/wh/", deviceToken = "dev-1", scannerMode = ScannerMode.BROADCAST,
            soundEnabled = false, configured = true, homeMode = HomeMode.KS,
        )
        settings.save(saved)
        assertEquals(saved, settings.settings.first())
    }

    @Test
    fun serverUrlRules() {
        assertEquals(UrlCheck.Invalid("กรุณากรอก URL server"), checkServerUrl("  ", allowCleartext = false))
        assertEquals(UrlCheck.Valid("https://wh.example:8443/"), checkServerUrl(" wh.example:8443 ", false))
        assertEquals(UrlCheck.Invalid("ต้องใช้ https://"), checkServerUrl("http://wh.example/", false))
        assertEquals(UrlCheck.Valid("https://wh.example/wh/"), checkServerUrl("https://wh.example/wh/index.php?route=x#y", false))
    }
}
