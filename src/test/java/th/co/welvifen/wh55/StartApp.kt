package th.co.welvifen.wh55

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/**
 * Not a test: the README's start command (`mvn test -Dtest=StartApp`). Robolectric starts Wh55App
 * and MainActivity from the manifest, pointed at the stub server that this run starts, and prints
 * what the first screen shows. `-Dwh55.signedIn=true` starts signed in as the seeded clerk.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    private val warehouse = WarehouseRule(signedIn = System.getProperty("wh55.signedIn") == "true")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    @Test
    fun start() {
        compose.waitUntil(10_000) { texts().isNotEmpty() }
        Thread.sleep(2_000)
        compose.waitForIdle()
        println("wh55 is running against the stub server at ${warehouse.server.baseUrl}; the first screen shows:")
        texts().forEach { println("  $it") }
    }

    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += "[${it.text}]" }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }
}
