/*
 * Declares the server calls for pallets and RR trips. Every method is a suspend function that
 * takes the target ServerConfig as its first argument and returns its outcome wrapped in
 * ApiResult. Most pallet calls are keyed by palletId. openPallet and identify work from a
 * documentId, and findPallet works from a label. The RR calls that change a trip are keyed by
 * documentId.
 */
package th.co.welvifen.wh55.data.api

/** ความสามารถฝั่ง server สำหรับพาเลท + รถขนสินค้า (RR). */
interface PalletApi {
    // ── พาเลท ────────────────────────────────────────────────
    /** ค้นพาเลทตาม [label] */
    suspend fun findPallet(server: ServerConfig, label: String): ApiResult<Pallet>
    /** เปิดพาเลทของเอกสาร [documentId] */
    suspend fun openPallet(server: ServerConfig, documentId: Int): ApiResult<Pallet>
    /**
     * Takes a raw scanned code plus qty, whereas setQty names the product by productId. Both
     * return the full Pallet rather than a single line.
     */
    suspend fun scan(server: ServerConfig, palletId: Int, code: String, qty: Int): ApiResult<Pallet>
    suspend fun setQty(server: ServerConfig, palletId: Int, productId: Int, qty: Int): ApiResult<Pallet>
    /** ปิดพาเลท: ได้เลขพาเลท และ print บอกว่าต้องพิมพ์ใบแปะหรือไม่ */
    suspend fun seal(server: ServerConfig, palletId: Int): ApiResult<SealedPallet>
    /** @param password รหัสผ่าน (ไม่บังคับ) */
    suspend fun receive(server: ServerConfig, palletId: Int, counted: Map<Int, Int>?,
                        password: String? = null): ApiResult<ReceivedPallet>
    /**
     * This is the only call here whose success carries no data (Unit).
     */
    suspend fun cancel(server: ServerConfig, palletId: Int): ApiResult<Unit>
    /**
     * When the caller omits them, query is an empty string and limit is 12.
     */
    suspend fun locations(server: ServerConfig, palletId: Int, query: String = "", limit: Int = 12): ApiResult<LocationAdvice>
    /**
     * The target location can be given by id or by code, and both are nullable. confirmOther
     * defaults to false.
     */
    suspend fun store(server: ServerConfig, palletId: Int, locationId: Int?, locationCode: String?, confirmOther: Boolean = false): ApiResult<StoredPallet>
    suspend fun zones(server: ServerConfig): ApiResult<List<ZoneSummary>>
    /**
     * palletId defaults to 0 when the zone map is requested without a pallet.
     */
    suspend fun zoneMap(server: ServerConfig, zone: String, palletId: Int = 0): ApiResult<List<ZonePosition>>
    suspend fun search(server: ServerConfig, query: String): ApiResult<List<PalletSummary>>
    suspend fun identify(server: ServerConfig, documentId: Int, query: String): ApiResult<PalletMatch>
    /** ประวัติพาเลท — ใคร/อะไร/ตอนไหน */
    suspend fun history(server: ServerConfig, palletId: Int): ApiResult<PalletHistory>

    // ── RR ──────────────────────────────────────────────────
    suspend fun ksTrips(server: ServerConfig): ApiResult<KsTrips>
    /**
     * createTrip, createRr, closeRr, cancelRr, updateVehicle and setTripStatus all return the same
     * TripHeader type.
     */
    suspend fun createTrip(server: ServerConfig, vehiclePlate: String, vehicleType: String): ApiResult<TripHeader>
    suspend fun createRr(server: ServerConfig, reference: String, vehiclePlate: String): ApiResult<TripHeader>
    suspend fun closeRr(server: ServerConfig, documentId: Int): ApiResult<TripHeader>
    /** ยกเลิก RR */
    suspend fun cancelRr(server: ServerConfig, documentId: Int): ApiResult<TripHeader>
    suspend fun updateVehicle(server: ServerConfig, documentId: Int, vehiclePlate: String, vehicleType: String): ApiResult<TripHeader>
    /** ตั้งสถานะทริป */
    suspend fun setTripStatus(server: ServerConfig, documentId: Int, status: String, shortReason: String? = null): ApiResult<TripHeader>
    /** พาเลทที่ผูกกับทริป */
    suspend fun tripPallets(server: ServerConfig, documentId: Int): ApiResult<TripPallets>
}
