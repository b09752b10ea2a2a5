/*
 * Declares the suspend operations of the outbound picking service and two JsonObject helpers for
 * reading required response fields. Every operation takes a ServerConfig and wraps its result in
 * ApiResult. Most operations after start address a document by its outboundId.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/** การหยิบสินค้าออก */
interface OutboundApi {
    /** ภาพรวมการส่งสินค้า */
    suspend fun overview(server: ServerConfig): ApiResult<OutboundOverview>

    /** สแกนรหัสเอกสาร */
    suspend fun scan(server: ServerConfig, code: String): ApiResult<OutboundScan>

    /** สร้างเอกสารส่งออก */
    suspend fun start(server: ServerConfig, referenceNo: String, recipient: String): ApiResult<OutboundDocument>

    /**
     * Fetches one outbound document by id, returning the same OutboundDocument type that start and
     * complete produce.
     */
    suspend fun get(server: ServerConfig, outboundId: Int): ApiResult<OutboundDocument>

    /** ยืนยันการหยิบ */
    suspend fun pick(
        server: ServerConfig, outboundId: Int, locationId: Int,
        items: Map<Int, Int>, whole: Boolean,
    ): ApiResult<PickResult>

    /** เสร็จสิ้นการหยิบ */
    suspend fun complete(server: ServerConfig, outboundId: Int): ApiResult<OutboundDocument>

    /** ยกเลิกเอกสาร */
    suspend fun cancel(server: ServerConfig, outboundId: Int): ApiResult<Unit>
}

/** อ่านฟิลด์ที่ต้องมีค่า; ถ้าไม่มีหรือเป็น null จะโยน SerializationException */
internal fun JsonObject.field(name: String): JsonElement =
    get(name).takeUnless { it is JsonNull }
        ?: throw SerializationException("ไม่มี $name ในคำตอบ")
/**
 * Shortcut for the required "data" field. Like field, it throws SerializationException when the
 * key is absent or holds JSON null, so callers always receive a non-null element.
 */
internal fun JsonObject.data(): JsonElement = field("data")
