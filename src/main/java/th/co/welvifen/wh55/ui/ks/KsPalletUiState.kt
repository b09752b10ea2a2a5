/*
 * Holds the pallet-building screen state for one trip as an immutable data class. The derived
 * properties in the body are getters, so they are recomputed from trip and pallets on every read,
 * and copying the state with a new pallets list updates them all. Until the trip loads, trip is
 * null and every trip-based flag falls back to false.
 */
package th.co.welvifen.wh55.ui.ks

import th.co.welvifen.wh55.data.api.Pallet
import th.co.welvifen.wh55.data.api.PalletItem
import th.co.welvifen.wh55.data.api.TripHeader
import th.co.welvifen.wh55.data.api.maxPalletsFor
import th.co.welvifen.wh55.ui.document.Banner

/**
 * หน้าจอจัดพาเลท — สถานะของทริปเดียว
 */
data class KsPalletUiState(
    /** ▷ true ตอนเปิดครั้งแรก */
    val loading: Boolean = true,
    val loadError: String? = null,

    val trip: TripHeader? = null,
    /** ▷ พาเลทที่ยังไม่ปิด + ปิดแล้ว ของทริปนี้ */
    val pallets: List<Pallet> = emptyList(),

    val plate: String = "",
    val plateStatus: String = "",
    val qtyPerScan: String = "1",
    val scanText: String = "",
    val pending: Int = 0,
    val scanSeq: Int = 0,
    val busy: Boolean = false,
    val lastProductId: Int? = null,
    val banner: Banner? = null,

    // ── dialogs ──
    val confirmCancel: Pallet? = null,
    val justSealed: Pallet? = null,
    val editQty: PalletItem? = null,
    val editQtyText: String = "",
    val vehicleType: String = "hired",
    val companyPlates: List<String> = emptyList(),
    // ── ปิดพาเลทสินค้าไม่ครบ → ถามเหตุ ──
    val askShort: Boolean = false,
    val shortReasonText: String = "",
    val confirmCancelTrip: Boolean = false,
) {
    /**
     * A null trip counts as not editable, because comparing a null canBuild with true gives false.
     */
    val editable: Boolean get() = trip?.canBuild == true

    val isRr: Boolean get() = trip?.isRr == true

    /**
     * While the trip is not loaded, maxPalletsFor receives null as the vehicle type.
     */
    val maxPallets: Int get() = maxPalletsFor(trip?.vehicleType)

    /** รถเต็ม: พาเลทที่ปิดแล้วครบจำนวนสูงสุดของรถ (ไม่ใช้กับ RR) */
    val truckFull: Boolean get() = !isRr && sealed.size >= maxPallets

    /** RR: ยกเลิกได้ตอน receiving ถ้ายังไม่มีพาเลท stored/emptied · ทริปปกติ: ได้ตอน draft หรือ ready */
    val canCancelTrip: Boolean get() = when {
        // For example, an RR trip in receiving with one closed pallet marked stored cannot be
        // cancelled. A null trip matches no status, so the result stays false.
        isRr -> trip?.status == "receiving" && sealed.none { it.status == "stored" || it.status == "emptied" }
        else -> trip?.status == "draft" || trip?.status == "ready"
    }

    /**
     * Only the first building pallet is returned if several exist, and null means no pallet is
     * open. sealed below works from the same status strings, so any other status counts as sealed
     * unless it is excluded there.
     */
    val building: Pallet? get() = pallets.firstOrNull { it.status == "building" }

    /** ปิดแล้ว — ไม่ใช่ building และไม่ใช่ cancelled */
    val sealed: List<Pallet> get() = pallets.filter { it.status != "building" && it.status != "cancelled" }

    /** รวมจำนวนชิ้นของพาเลทที่ปิดแล้ว */
    val sealedPieces: Int get() = sealed.sumOf { it.totalQty }

    /** พาเลทที่ปิดแล้วซึ่งยังรอจัดเก็บ (sealed/received) */
    val waitingPutaway: Int get() = sealed.count { it.status == "sealed" || it.status == "received" }
}
