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
    // C89:DocumentScreen.kt#xt7kj4 — "‹ queue" text-button label.
    internal val `lambda$_1841476083`: @Composable RowScope.() -> Unit = {
        Text("\u2039 \u0e04\u0e34\u0e27")
    }

    // C148:DocumentScreen.kt#xt7kj4 — retry button label.
    internal val `lambda$_1440891436`: @Composable RowScope.() -> Unit = {
        Text("\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48")
    }

    // C199:DocumentScreen.kt#xt7kj4 — "scan the barcode on the pallet" label.
    internal val `lambda$_1614069148`: @Composable () -> Unit = {
        Text("\u0e2a\u0e41\u0e01\u0e19 Barcode \u0e1a\u0e19\u0e1e\u0e32\u0e40\u0e25\u0e2a")
    }

    // C209:DocumentScreen.kt#xt7kj4 — search button label.
    internal val `lambda$414214733`: @Composable RowScope.() -> Unit = {
        Text("\u0e04\u0e49\u0e19\u0e2b\u0e32")
    }

    // C250:DocumentScreen.kt#xt7kj4 — cancel text-button label.
    internal val `lambda$1809369120`: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01")
    }

    // C257:DocumentScreen.kt#xt7kj4 — 12dp spacer list item.
    internal val `lambda$_474975798`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    // C262:DocumentScreen.kt#xt7kj4 — bold "receiving items" header list item on a tinted background.
    internal val `lambda$1562187484`: @Composable LazyItemScope.() -> Unit = {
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

    // C313:DocumentScreen.kt#xt7kj4 — "receive 0" outlined-button label.
    internal val `lambda$1059143517`: @Composable RowScope.() -> Unit = {
        Text("\u0e23\u0e31\u0e1a 0")
    }

    // C338:DocumentScreen.kt#xt7kj4 — "cancel ✕" text-button label.
    internal val `lambda$_1232311818`: @Composable RowScope.() -> Unit = {
        Text("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01 \u2715")
    }
}
