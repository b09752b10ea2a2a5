package th.co.welvifen.wh55.ui.queue

/**
 * navigation ที่หน้าคิวส่งให้หน้าจอเปิด
 */
sealed interface QueueEvent {
    /** เอกสารธรรมดา → หน้าเอกสารตามเลขที่ */
    data class OpenDocument(val documentNo: String) : QueueEvent

    /** Pallet Trip → หน้าพาเลทของเอกสาร */
    data class OpenPallets(val documentId: Int, val palletId: Int) : QueueEvent

    /** Pallet Trip ของ RR → หน้าเก็บ SKU ขึ้นพาเลท */
    data class OpenBuilder(val documentId: Int) : QueueEvent
}
