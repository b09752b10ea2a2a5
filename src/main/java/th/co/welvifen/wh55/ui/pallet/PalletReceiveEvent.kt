package th.co.welvifen.wh55.ui.pallet

/** One-shot events of the pallet receive flow. */
sealed interface PalletReceiveEvent {
  /** A pallet became a trip: open it with its document and pallet ids. */
  data class OpenTrip(val documentId: Int, val palletId: Int) : PalletReceiveEvent
}
