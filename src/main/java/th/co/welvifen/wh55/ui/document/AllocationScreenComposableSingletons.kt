package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import th.co.welvifen.wh55.ui.common.ErrorRed

/**
 * Shared, capture-free composable lambdas used by the allocation screen.
 */
object ComposableSingletonsAllocationScreenKt {
    // C79:AllocationScreen.kt#xt7kj4 — "scan product barcode" label.
    internal val `lambda$_172968122`: @Composable () -> Unit = {
        Text("\u0e2a\u0e41\u0e01\u0e19 Barcode \u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32")
    }

    // C89:AllocationScreen.kt#xt7kj4 — search button label.
    internal val `lambda$_1501707601`: @Composable RowScope.() -> Unit = {
        Text("\u0e04\u0e49\u0e19\u0e2b\u0e32")
    }

    // C187:AllocationScreen.kt#xt7kj4 — delete text-button label in error red.
    internal val `lambda$1054278830`: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0e25\u0e1a",
            color = ErrorRed,
        )
    }

    // C213:AllocationScreen.kt#xt7kj4 — "cancel ✕" text-button label.
    internal val `lambda$1544247757`: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01 \u2715")
    }

    // C228:AllocationScreen.kt#xt7kj4 — "quantity of this pallet" label.
    internal val `lambda$_1478057567`: @Composable () -> Unit = {
        Text("\u0e08\u0e33\u0e19\u0e27\u0e19\u0e1e\u0e32\u0e40\u0e25\u0e2a\u0e19\u0e35\u0e49")
    }

    // C243:AllocationScreen.kt#xt7kj4 — "view all other slots ›" text-button label.
    internal val `lambda$_1444345020`: @Composable RowScope.() -> Unit = {
        Text("\u0e14\u0e39\u0e0a\u0e48\u0e2d\u0e07\u0e2d\u0e37\u0e48\u0e19\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14 \u203a")
    }

    // C353:AllocationScreen.kt#xt7kj4 — close text-button label.
    internal val `lambda$2108447158`: @Composable RowScope.() -> Unit = {
        Text("\u0e1b\u0e34\u0e14")
    }

    // C391:AllocationScreen.kt#xt7kj4 — "supervisor PIN required" text.
    internal val `lambda$2007335251`: @Composable () -> Unit = {
        Text("\u0e15\u0e49\u0e2d\u0e07\u0e43\u0e0a\u0e49 PIN \u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25")
    }

    // C398:AllocationScreen.kt#xt7kj4 — supervisor PIN field label.
    internal val `lambda$953226724`: @Composable () -> Unit = {
        Text("PIN \u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25")
    }

    // C407:AllocationScreen.kt#xt7kj4 — "reason (required)" field label.
    internal val `lambda$_863874341`: @Composable () -> Unit = {
        Text("\u0e40\u0e2b\u0e15\u0e38\u0e1c\u0e25 (\u0e1a\u0e31\u0e07\u0e04\u0e31\u0e1a)")
    }

    // C428:AllocationScreen.kt#xt7kj4 — cancel outlined-button label.
    internal val `lambda$_1022184381`: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01")
    }

    // C447:AllocationScreen.kt#xt7kj4 — delete button label.
    internal val `lambda$_1075364889`: @Composable RowScope.() -> Unit = {
        Text("\u0e25\u0e1a")
    }

    // C450:AllocationScreen.kt#xt7kj4 — "don't delete" outlined-button label.
    internal val `lambda$192368107`: @Composable RowScope.() -> Unit = {
        Text("\u0e44\u0e21\u0e48\u0e25\u0e1a")
    }

    // C474:AllocationScreen.kt#xt7kj4 — 8dp spacer list item.
    internal val `lambda$1346299944`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    // C479:AllocationScreen.kt#xt7kj4 — "back to queue" button label using typography.titleMedium.
    internal val `lambda$296528067`: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0e01\u0e25\u0e31\u0e1a\u0e2b\u0e19\u0e49\u0e32\u0e04\u0e34\u0e27",
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
