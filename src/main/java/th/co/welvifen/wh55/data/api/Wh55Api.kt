/*
 * Declares the server calls for working on receiving documents, as suspend functions that take the
 * target ServerConfig first and wrap each outcome in ApiResult. Document-level calls yield a
 * Document, per-line calls yield DocumentLine or lists, and saveAllocation supports resending with
 * override values.
 */
package th.co.welvifen.wh55.data.api

/**
 * ทุก endpoint ของ WH55 รับ [server] เข้ามา — เครื่องเดียวใช้ได้หลาย server
 */
interface Wh55Api {

    /** คิวเอกสารรับสินค้า; [version] ไม่ส่งได้ */
    suspend fun receiveQueue(server: ServerConfig, version: String? = null): ApiResult<QueueResponse>

    /** หาเอกสารเดียวจาก [query] */
    suspend fun receiveDocument(server: ServerConfig, query: String): ApiResult<Document>

    /**
     * Looks up one document by its numeric id, unlike receiveDocument, which takes a free-text
     * query.
     */
    suspend fun receiveDetail(server: ServerConfig, documentId: Int): ApiResult<Document>

    suspend fun beginReceiving(server: ServerConfig, documentId: Int): ApiResult<Document>

    /** บันทึกจำนวนที่นับได้ของบรรทัด พร้อม [mode] ที่ user เลือก */
    suspend fun saveCount(
        server: ServerConfig,
        documentId: Int,
        lineId: Int,
        receivedQty: Int,
        mode: CountMode,
    ): ApiResult<DocumentLine>

    /**
     * Takes only the document id and yields the Document, as beginReceiving and finalize also do.
     */
    suspend fun finishCount(server: ServerConfig, documentId: Int): ApiResult<Document>

    suspend fun finalize(server: ServerConfig, documentId: Int): ApiResult<Document>

    /** ค้น location สำหรับบรรทัด [lineId] ของเอกสาร */
    suspend fun searchLocations(
        server: ServerConfig,
        documentId: Int,
        lineId: Int,
        query: String,
    ): ApiResult<List<LocationOption>>

    /** ค้นหาบรรทัดของสินค้าในเอกสาร */
    suspend fun findLine(
        server: ServerConfig,
        documentId: Int,
        query: String,
    ): ApiResult<List<DocumentLine>>

    /** สำเร็จ → [Allocation]; ถ้าต้อง override ดูได้จาก [ApiResult.Failure.isOverrideRequired]
     *  แล้วส่งซ้ำพร้อม [overridePin] / [overrideReason] */
    suspend fun saveAllocation(
        server: ServerConfig,
        documentId: Int,
        lineId: Int,
        locationId: Int,
        qty: Int,
        overridePin: String? = null,
        overrideReason: String? = null,
    ): ApiResult<Allocation>

    /**
     * Success carries no data, and the allocation is named by its own id together with the
     * document id.
     */
    suspend fun removeAllocation(server: ServerConfig, documentId: Int, allocationId: Int): ApiResult<Unit>
}
