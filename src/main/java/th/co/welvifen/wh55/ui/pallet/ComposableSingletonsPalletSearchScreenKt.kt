/*
 * Supplies the pallet-search screen with a fixed input placeholder, a search-button label and
 * lazy-list entries as composable values. A plain receiver is used for the placeholder, `RowScope`
 * for button content and `LazyItemScope` for `item {}` entries.
 */
package th.co.welvifen.wh55.ui.pallet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Hoisted `@Composable` lambdas from [PalletSearchScreen], kept as
 * singletons so each slot has a stable identity across recompositions.
 */
internal object ComposableSingletonsPalletSearchScreenKt {

    val searchPlaceholder: @Composable () -> Unit = {
        Text("ยิงหรือพิมพ์ เช่น 30-3, PL-000123")
    }
    val searchLabel: @Composable RowScope.() -> Unit = {
        Text("ค้นหา")
    }
    val historyHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "ประวัติพาเลส",
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The empty `Box` draws nothing. It only reserves at least 24dp of height at the bottom of the
     * list, below the last entry.
     */
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.heightIn(min = 24.dp))
    }
}
