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
    // "scan product barcode" label.
    internal val scanProductLabel: @Composable () -> Unit = {
        Text("\u0e2a\u0e41\u0e01\u0e19 Barcode \u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32")
    }

    // Search button label.
    internal val searchLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e04\u0e49\u0e19\u0e2b\u0e32")
    }

    // Delete text-button label in error red.
    internal val removeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0e25\u0e1a",
            color = ErrorRed,
        )
    }

    // "cancel ✕" text-button label.
    internal val cancelDraftLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01 \u2715")
    }

    // "quantity of this pallet" label.
    internal val palletQtyLabel: @Composable () -> Unit = {
        Text("\u0e08\u0e33\u0e19\u0e27\u0e19\u0e1e\u0e32\u0e40\u0e25\u0e2a\u0e19\u0e35\u0e49")
    }

    // "view all other slots ›" text-button label.
    internal val allSlotsLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e14\u0e39\u0e0a\u0e48\u0e2d\u0e07\u0e2d\u0e37\u0e48\u0e19\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14 \u203a")
    }

    // Close text-button label.
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e1b\u0e34\u0e14")
    }

    // "supervisor PIN required" text.
    internal val overrideTitle: @Composable () -> Unit = {
        Text("\u0e15\u0e49\u0e2d\u0e07\u0e43\u0e0a\u0e49 PIN \u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25")
    }

    // Supervisor PIN field label.
    internal val pinLabel: @Composable () -> Unit = {
        Text("PIN \u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25")
    }

    // "reason (required)" field label.
    internal val reasonLabel: @Composable () -> Unit = {
        Text("\u0e40\u0e2b\u0e15\u0e38\u0e1c\u0e25 (\u0e1a\u0e31\u0e07\u0e04\u0e31\u0e1a)")
    }

    // Cancel outlined-button label.
    internal val cancelOverrideLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01")
    }

    // Delete button label.
    internal val confirmRemoveLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e25\u0e1a")
    }

    // "don't delete" outlined-button label.
    internal val keepLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e44\u0e21\u0e48\u0e25\u0e1a")
    }

    // 8dp spacer list item.
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    // "back to queue" button label using typography.titleMedium.
    internal val backToQueueLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0e01\u0e25\u0e31\u0e1a\u0e2b\u0e19\u0e49\u0e32\u0e04\u0e34\u0e27",
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
