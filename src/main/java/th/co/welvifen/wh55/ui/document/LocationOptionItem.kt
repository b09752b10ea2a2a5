/*
 * Draws one tappable row of a lazy list of location options, looked up by index in the held list.
 * Tapping the row hands the option to the view model through SelectLocationAction. The row shows
 * the location code, a summary that turns green when the location is empty, the slot reasons
 * worked out for the optional zone, and any product names.
 */
package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.LocationOption
import th.co.welvifen.wh55.ui.common.SuccessGreen

internal class LocationOptionItem(
    private val items: List<LocationOption>,
    private val viewModel: DocumentViewModel,
    private val zone: ProductZone?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the lazy list has to be sized from this same list.
        val item = items[index]
        // Keyed on viewModel and item, so the click action is rebuilt only when one of them
        // changes and recompositions keep the same handler.
        val onSelect = remember(viewModel, item) { SelectLocationAction(viewModel, item) }
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onSelect)
                    .heightIn(min = 48.dp)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = item.locationCode,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = locationSummary(item),
                    color =
                        if (item.empty) {
                            SuccessGreen
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Zone may be null and is passed on unchanged to slotReasons.
            ReasonText(slotReasons(item, zone))
            // Shown only when productNames is non-null and not blank, so a value such as "  " adds
            // no line; long text is cut to one ellipsized line.
            item.productNames
                ?.ifBlank { null }
                ?.let { products ->
                    Text(
                        text = products,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            // Each item ends with its own divider, so rows stay separated.
            HorizontalDivider()
        }
    }
}
