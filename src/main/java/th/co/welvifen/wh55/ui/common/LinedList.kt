/*
 * Draws a list as one rounded, bordered Compose column, with each item laid out in a padded,
 * vertically centred Row by the caller's row lambda. Rows are split by dividers, and each row's
 * fill is chosen per item.
 */
package th.co.welvifen.wh55.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared list primitive: bordered rounded card, dividers between rows,
// alternating row fill.

val LineColor = Color(0xFFCBD5E1)
/**
 * Fill for odd-index rows: with three plain items, indexes 0 and 2 are white and index 1 is
 * striped.
 */
private val StripeColor = Color(0xFFF8FAFC)

private val HighlightColor = Color(0xFFD1FAE5)

@Composable
fun <T> LinedList(
    items: List<T>,
    modifier: Modifier = Modifier,
    highlighted: (T) -> Boolean = { false },
    row: @Composable RowScope.(T) -> Unit,
) {
    // The same shape is used for clip and border, so row fills stay inside the rounded corners.
    val shape = RoundedCornerShape(10.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, LineColor, shape),
    ) {
        // A divider goes only before rows after the first, so n items get n-1 dividers; an empty
        // list leaves just the bordered column.
        items.forEachIndexed { index, item ->
            if (index > 0) HorizontalDivider(color = LineColor)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        when {
                            // The highlight check comes first, so a highlighted odd row shows
                            // HighlightColor, not the stripe.
                            highlighted(item) -> HighlightColor
                            index % 2 == 1 -> StripeColor
                            else -> Color.White
                        },
                    )
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = { row(item) },
            )
        }
    }
}
