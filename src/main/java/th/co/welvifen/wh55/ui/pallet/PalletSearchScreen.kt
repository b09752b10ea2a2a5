/*
 * Renders a pallet search screen and a single pallet's history, both driven by one state flow from
 * PalletSearchViewModel. The screen collects that state, calls onStart and onStop on the view
 * model as the lifecycle starts and stops, and sends typing, search and row taps back to it. When
 * state.detail is non-null, the history list replaces the search bar and results, and both Back
 * and the top-bar button close the detail instead of leaving. The row helpers put "-" in place of
 * missing fields, and StatusText turns status codes into coloured pill labels.
 */
package th.co.welvifen.wh55.ui.pallet

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import th.co.welvifen.wh55.data.api.PalletEvent
import th.co.welvifen.wh55.data.api.PalletHistory
import th.co.welvifen.wh55.data.api.PalletSummary
import th.co.welvifen.wh55.ui.common.ErrorRed
import th.co.welvifen.wh55.ui.common.rememberScanFocus
import th.co.welvifen.wh55.ui.queue.formatNumber

/**
 * Pallet search screen: searches pallets by query and shows the history of a selected pallet.
 */
@Composable
fun PalletSearchScreen(
  initialId: Int,
  onBack: () -> Unit,
  viewModel: PalletSearchViewModel = viewModel(key = "pallet-search-$initialId", factory = PalletSearchViewModel.factory(initialId)),
) {
  // Collection pauses while the lifecycle is below STARTED, so state changes only recompose the
  // screen while it is visible.
  val state by viewModel.state.collectAsStateWithLifecycle()
  // Keyed on viewModel, so a new instance restarts the effect; onStop runs on lifecycle stop or
  // when leaving composition, pairing each onStart.
  LifecycleStartEffect(viewModel) { viewModel.onStart(); onStopOrDispose { viewModel.onStop() } }
  // Hardware Back on the detail view returns to the search results instead of leaving the screen
  val detail = state.detail
  // Enabled only while detail is shown; with no detail, Back passes to the next handler and leaves
  // the screen as usual.
  BackHandler(enabled = detail != null) { viewModel.closeDetail() }
  // Scan focus is requested only in the search view, because the text field is not composed while
  // detail is shown.
  val focusRequester = rememberScanFocus(enabled = detail == null)
  Scaffold(
    topBar = {
      TopAppBar(
        title = {
          Column {
            Text(detail?.pallet?.label ?: "ค้นหาพาเลส", fontWeight = FontWeight.Bold)
            // Shows the document number, with the mark appended when present: documentNo "PL1" and
            // mark "7" give "PL1 · เลข 7", and a null mark gives just "PL1". Without detail, it
            // shows a fixed hint.
            Text(
              detail?.let { "${it.pallet.documentNo}${it.pallet.mark?.let { m -> " · เลข $m" } ?: ""}" }
                ?: "PL · เลขบนพาเลส · RL · ทะเบียน · สินค้า",
              style = MaterialTheme.typography.bodySmall,
            )
          }
        },
        navigationIcon = {
          TextButton(onClick = { if (detail != null) viewModel.closeDetail() else onBack() }) {
            // The label follows the same branch as onClick, so it always names where the button
            // goes.
            Text(if (detail != null) "‹ ผลค้นหา" else "‹ กลับ")
          }
        },
      )
    },
  ) { padding ->
    Column(modifier = Modifier.fillMaxSize().padding(padding)) {
      // Errors are shown above both the detail and the search view.
      state.error?.let { Text(it, color = ErrorRed, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) }
      if (detail != null) {
        Detail(detail)
      } else {
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
          // showKeyboardOnFocus = false keeps the soft keyboard down when the field gets focus;
          // the IME search action and the button both call search().
          OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::onQuery,
            modifier = Modifier
              .weight(1f)
              .focusRequester(focusRequester),
            singleLine = true,
            placeholder = { Text("PL · RL · MES · ทะเบียน · ชื่อสินค้า") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search, showKeyboardOnFocus = false),
            keyboardActions = KeyboardActions(onSearch = { viewModel.search() }),
          )
          Button(onClick = viewModel::search, modifier = Modifier.heightIn(min = 56.dp)) { Text("ค้นหา") }
        }
        // detailLoading also shows the spinner here, because detail stays null while a pallet's
        // history is loading.
        if (state.loading || state.detailLoading) {
          Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
          }
        } else if (state.results.isEmpty()) {
          // Shown whenever results is empty and no load is running.
          Text("ไม่พบพาเลส", modifier = Modifier.padding(16.dp), color = Color.Gray)
        } else {
          LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keying by id keeps row identity when results change; LazyColumn requires the keys to
            // be unique.
            items(state.results, key = { it.id }) { summary ->
              ResultRow(summary) { viewModel.open(summary.id) }
            }
          }
        }
      }
    }
  }
}

@Composable
fun ResultRow(row: PalletSummary, onClick: () -> Unit) {
  // padding comes after clickable, so the touch area and ripple cover the padding too.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onClick)
      .padding(horizontal = 12.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Column(modifier = Modifier.weight(1f)) {
      // A null palletNo with mark "A" renders as "-  ·  A".
      Text((row.palletNo ?: "-") + (row.mark?.let { "  ·  $it" } ?: ""), fontWeight = FontWeight.Bold)
      Text(
        "${row.documentNo} · ${row.vehiclePlate ?: "-"} · ${row.itemCount} SKU · ${formatNumber(row.totalQty)} ชิ้น${row.locationCode?.let { " · $it" } ?: ""}",
        style = MaterialTheme.typography.bodySmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
      // dateTime may return null, which falls back to "-"; sealedBy is appended only when present.
      Text("ยืนยัน ${dateTime(row.sealedAt) ?: "-"}${row.sealedBy?.let { " · $it" } ?: ""}", color = Color.Gray, style = MaterialTheme.typography.labelSmall)
    }
    StatusText(row.status)
  }
  // The divider is emitted beside the Row, so inside a lazy item both belong to the same entry.
  HorizontalDivider()
}

@Composable
private fun Detail(history: PalletHistory) {
  // Items appear in order: status pill, pallet label, section header, one row per event, then the
  // footer.
  LazyColumn(
    modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    item { StatusText(history.pallet.status) }
    item { PalletLabel(history.pallet) }
    item {
      SectionHeader()
    }
    // Events are placed by index without keys, in the order the history list holds them.
    items(history.events.size) { index ->
      EventRow(history.events[index])
    }
    item { SectionFooter() }
  }
}

/** หัวข้อ "ประวัติพาเลส" */
@Composable
private fun LazyItemScope.SectionHeader() = ComposableSingletonsPalletSearchScreenKt.historyHeader(this)

/** เหตุการณ์หนึ่งในประวัติ: อะไร แล้วตามด้วยเวลา · ใคร */
@Composable
private fun EventRow(event: PalletEvent) {
  Column(modifier = Modifier.fillMaxWidth()) {
    Text(event.what, fontWeight = FontWeight.Bold)
    // listOfNotNull drops a missing time or author: a time with no author shows the time alone,
    // and if both are null the empty join becomes "-".
    Text(
      listOfNotNull(dateTime(event.at), event.who).joinToString(" · ").ifEmpty { "-" },
      color = Color.Gray,
      style = MaterialTheme.typography.bodySmall,
    )
  }
  HorizontalDivider()
}

/** ช่องว่างท้ายรายการ */
@Composable
private fun LazyItemScope.SectionFooter() = ComposableSingletonsPalletSearchScreenKt.bottomSpacer(this)

@Composable
internal fun StatusText(status: String) {
  // Unknown codes fall through to else, which shows the raw status text in neutral colours.
  val (label, bg, fg) = when (status) {
    "emptied" -> Triple("เบิกออกหมดแล้ว", Color(0xFFE2E8F0), Color(0xFF475569))
    "sealed" -> Triple("รอรับที่คลัง 55", Color(0xFFFEF3C7), Color(0xFFB45309))
    "stored" -> Triple("อยู่ในช่อง", Color(0xFFD1FAE5), Color(0xFF047857))
    "received" -> Triple("รับแล้ว รอวางช่อง", Color(0xFFDBEAFE), Color(0xFF1D4ED8))
    "cancelled" -> Triple("ยกเลิก", Color(0xFFFEE2E2), ErrorRed)
    else -> Triple(status, Color(0xFFF1F5F9), Color.DarkGray)
  }
  // RoundedCornerShape(50) is a 50 percent corner radius, so the background becomes a pill of any
  // width.
  Surface(shape = RoundedCornerShape(50), color = bg) {
    Text(
      label,
      modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
      color = fg,
      style = MaterialTheme.typography.labelLarge,
      fontWeight = FontWeight.Bold,
    )
  }
}
