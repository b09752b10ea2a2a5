package th.co.welvifen.wh55.data.api

/** ประวัติพาเลท: ตัวพาเลทกับรายการเหตุการณ์ */
data class PalletHistory(
    val pallet: Pallet,
    val events: List<PalletEvent>,
)
