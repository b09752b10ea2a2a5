package th.co.welvifen.wh55.data.api

/** Result of an outbound scan: either a pick slot, or a product with its pick sources. */
sealed interface OutboundScan {
    /**
     * Being sealed, an exhaustive when must handle both Slot and Product.
     */
    data class Slot(val slot: PickSlot) : OutboundScan
    data class Product(val product: StockProduct, val sources: List<PickSource>, val totalQty: Int) : OutboundScan
}
