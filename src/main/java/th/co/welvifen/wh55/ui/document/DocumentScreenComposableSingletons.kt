package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared, capture-free composable lambdas used by the document screen.
 */
object ComposableSingletonsDocumentScreenKt {
    // "‹ queue" text-button label.
    internal val backToQueueLabel: @Composable RowScope.() -> Unit = {
        Text("\u2039 \u0e04\u0e34\u0e27")
    }

    // Retry button label.
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48")
    }

    // "scan the barcode on the pallet" label.
    internal val scanPalletPlaceholder: @Composable () -> Unit = {
        Text("\u0e2a\u0e41\u0e01\u0e19 Barcode \u0e1a\u0e19\u0e1e\u0e32\u0e40\u0e25\u0e2a")
    }

    // Search button label.
    internal val searchLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e04\u0e49\u0e19\u0e2b\u0e32")
    }

    // Cancel text-button label.
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01")
    }

    // 12dp spacer list item.
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    // Bold "receiving items" header list item on a tinted background.
    internal val linesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e23\u0e31\u0e1a",
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF1F5F9))
                .padding(horizontal = 12.dp, vertical = 6.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    }

    // "receive 0" outlined-button label.
    internal val receiveZeroLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e23\u0e31\u0e1a 0")
    }

    // "cancel ✕" text-button label.
    internal val closePanelLabel: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01 \u2715")
    }
}
