package th.co.welvifen.wh55.ui.outbound

import th.co.welvifen.wh55.data.api.OutboundDocument
import th.co.welvifen.wh55.data.api.OutboundOverview
import th.co.welvifen.wh55.data.api.OutboundScan
import th.co.welvifen.wh55.data.api.PickSlot
import th.co.welvifen.wh55.ui.document.Banner

/** State for the outbound screen, in one read. */
data class OutboundUiState(
  val loading: Boolean = true,
  val loadError: String? = null,
  val overview: OutboundOverview = OutboundOverview(),

  // --- Open documents ---
  val document: OutboundDocument? = null,
  val startRef: String = "",
  val startRecipient: String = "",

  // --- Picking (with an open document) ---
  val advice: OutboundScan.Product? = null,
  /** The slot being shown right now, or null. */
  val slot: PickSlot? = null,
  /** Picked per line, by line id. */
  val counts: Map<Int, Int> = emptyMap(),
  val perScanText: String = "1",

  val scanText: String = "",
  val closing: Boolean = false,
  val busy: Boolean = false,
  val banner: Banner? = null,
) {
  val counted: Int get() = counts.values.sum()

  /** Units per scan, clamped to 1..9999; 1 when the text is not a number. */
  val perScan: Int get() = perScanText.toIntOrNull()?.coerceIn(1, 9999) ?: 1
}
