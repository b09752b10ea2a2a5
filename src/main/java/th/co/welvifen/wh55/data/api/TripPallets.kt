package th.co.welvifen.wh55.data.api

/** Trip header plus the pallets inside it. */
data class TripPallets(
    val trip: TripHeader,
    val pallets: List<Pallet>,
    val companyPlates: List<String> = emptyList(),
)
