package th.co.welvifen.wh55.ui.pallet

import th.co.welvifen.wh55.data.api.FreeLocation
import th.co.welvifen.wh55.data.api.ZonePosition
import th.co.welvifen.wh55.data.api.ZoneSummary

/** State of the location picker. */
data class LocationPicker(
  val zones: List<ZoneSummary> = emptyList(),
  /** The zone whose positions are shown. */
  val zone: String? = null,
  val positions: List<ZonePosition> = emptyList(),
  val query: String = "",
  /**
   * Null when not searching — distinct from an empty list, which means a
   * search found nothing.
   */
  val results: List<FreeLocation>? = null,
  /** The location the operator picked. */
  val chosen: FreeLocation? = null,
  val loading: Boolean = true,
  val error: String? = null,
)
