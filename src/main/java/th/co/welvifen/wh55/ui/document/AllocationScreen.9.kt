package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.ui.common.successGreen

@Composable
fun DoneSummary(
    document: Document,
    onBack: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFE8F5E9))
                .padding(12.dp),
        ) {
            Text(
                "รับเข้าสต๊อกคลัง 55 แล้ว",
                style = MaterialTheme.typography.titleLarge,
                color = successGreen,
                fontWeight = FontWeight.Bold,
            )
            // With no completedAt, the closing-time line is left out.
            document.completedAt?.let {
                Text("ปิดเอกสารเมื่อ $it", style = MaterialTheme.typography.bodyMedium)
            }
        }
        // Weight gives the list only the height left over, so the back button below always stays
        // on screen however many lines there are.
        LazyColumn(
            modifier = Modifier.weight(1f),
        ) {
            // Keys must be unique among document.lines, since LazyColumn throws on a duplicate
            // key; stable ids also keep each row's state tied to its line rather than its
            // position.
            items(document.lines, key = { it.id }) { line ->
                Text(
                    "• ${line.product.code} — ${line.qtyRequested} ${line.unit} " +
                        "(${goLabel(line.product.zone)})",
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
            // Keeps the last row from sitting flush against the button.
            item { Spacer(Modifier.height(8.dp)) }
        }
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .heightIn(min = 56.dp)
                .widthIn(min = 120.dp),
        ) {
            Text("กลับสู่เมนูหลัก")
        }
    }
}

// ---------------- Shared small composables ----------------

@Composable
fun ZoneBadge(zone: ProductZone) {
    // Padding before background leaves a transparent vertical margin outside the badge, while
    // padding after background spaces the text inside the rounded shape.
    Text(
        goLabel(zone),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
        color = Color.White,
        modifier = Modifier
            .padding(vertical = 2.dp)
            .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
