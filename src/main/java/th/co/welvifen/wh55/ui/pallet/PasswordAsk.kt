package th.co.welvifen.wh55.ui.pallet

/** The count changes plus the counted qty map, pending a password. */
data class PasswordAsk(
    val changes: List<CountChange>,
    val counted: Map<Int, Int>,
    val message: String? = null,
)
