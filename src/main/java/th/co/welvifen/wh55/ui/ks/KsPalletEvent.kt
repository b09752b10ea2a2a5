/*
 * Describes the one-time events the pallet screen emits: a print request, or a dispatched
 * document.
 */
package th.co.welvifen.wh55.ui.ks

/** เหตุการณ์ครั้งเดียวจากหน้าจัดพาเลท: สั่งพิมพ์ หรือ ส่งออกเอกสารแล้ว */
sealed interface KsPalletEvent {
    data class Print(val url: String, val jobName: String) : KsPalletEvent
    data class Dispatched(val documentNo: String) : KsPalletEvent
}
