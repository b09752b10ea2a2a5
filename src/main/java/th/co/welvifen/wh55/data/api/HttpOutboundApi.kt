/*
 * Runs the outbound (dispatch) calls by sending GET or POST requests through the shared ApiClient
 * to api-outbound-* endpoints and turning each JSON reply into a typed ApiResult. A Failure from
 * the client is passed back unchanged. On Success the reply's data() element is decoded with
 * apiJson, and the server message is kept. A decoding error becomes an INVALID_RESPONSE Failure
 * that carries the raw body. The class keeps no state beyond the client, and calls that return a
 * whole outbound document share the private document() helper.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

/** ตัดสต็อกส่ง — endpoint api-outbound-* */
class HttpOutboundApi(
    private val client: ApiClient,
) : OutboundApi {

    /**
     * Decodes the reply's data() into OutboundOverview; the endpoint takes no parameters.
     */
    override suspend fun overview(server: ServerConfig): ApiResult<OutboundOverview> =
        when (val result = client.get(server, "api-outbound-overview")) {
            is ApiResult.Failure -> result
            is ApiResult.Success -> try {
                ApiResult.Success(
                    apiJson.decodeFromJsonElement<OutboundOverview>(result.value.data()),
                    result.message,
                )
            } catch (e: IllegalArgumentException) {
                ApiResult.Failure(
                    kind = FailureKind.INVALID_RESPONSE,
                    message = "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้",
                    body = result.value,
                )
            }
        }

    /**
     * The id goes as the outbound_id query parameter in string form, for example 42 becomes "42".
     */
    override suspend fun get(server: ServerConfig, outboundId: Int): ApiResult<OutboundDocument> =
        client.get(
            server,
            "api-outbound-get",
            mapOf("outbound_id" to outboundId.toString()),
        ).document()

    /**
     * Opens a new outbound document and returns it decoded through document().
     */
    override suspend fun start(
        server: ServerConfig,
        referenceNo: String,
        recipient: String,
    ): ApiResult<OutboundDocument> =
        client.post(
            server,
            "api-outbound-start",
            buildJsonObject {
                put("reference_no", referenceNo)
                put("recipient_name", recipient)
            },
        ).document()

    override suspend fun scan(server: ServerConfig, code: String): ApiResult<OutboundScan> =
        when (val result = client.get(server, "api-outbound-scan", mapOf("code" to code))) {
            is ApiResult.Failure -> result
            is ApiResult.Success -> try {
                // The scan reply must carry an object in data. Anything else throws
                // SerializationException, which the catch below handles because it is an
                // IllegalArgumentException.
                val data = result.value.data() as? JsonObject
                    ?: throw SerializationException("data ไม่ใช่ object")
                // The "kind" string picks the variant: "product" yields Product, "slot" yields
                // Slot, and a missing or unknown kind becomes an INVALID_RESPONSE Failure. For a
                // product, total_qty falls back to 0 when it is absent or not numeric, so "12"
                // gives 12 and "abc" gives 0.
                val scan = when ((data["kind"] as? JsonPrimitive)?.contentOrNull) {
                    "product" -> OutboundScan.Product(
                        product = apiJson.decodeFromJsonElement(data.field("product")),
                        sources = apiJson.decodeFromJsonElement(
                            ListSerializer(PickSource.serializer()),
                            data.field("sources"),
                        ),
                        totalQty = (data["total_qty"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull() ?: 0,
                    )
                    "slot" -> OutboundScan.Slot(apiJson.decodeFromJsonElement(data.field("slot")))
                    else -> throw SerializationException("ไม่รู้จักผลการยิง")
                }
                ApiResult.Success(scan, result.message)
            } catch (e: IllegalArgumentException) {
                ApiResult.Failure(
                    kind = FailureKind.INVALID_RESPONSE,
                    message = "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้",
                    body = result.value,
                )
            }
        }

    /**
     * Picks stock from one location into an outbound document, either everything at the location
     * or chosen product quantities.
     */
    override suspend fun pick(
        server: ServerConfig,
        outboundId: Int,
        locationId: Int,
        items: Map<Int, Int>,
        whole: Boolean,
    ): ApiResult<PickResult> =
        when (
            val result = client.post(
                server,
                "api-outbound-pick",
                buildJsonObject {
                    put("outbound_id", outboundId)
                    put("location_id", locationId)
                    // When whole is true, only whole=true is sent and the items map is ignored.
                    if (whole) {
                        put("whole", true)
                    } else {
                        put("items", buildJsonArray {
                            // Entries with a quantity of zero or less are dropped. For example,
                            // {5→3, 7→0} sends only product 5 with qty 3, and if every entry is
                            // dropped an empty items array is sent.
                            items.filter { it.value > 0 }.forEach { (productId, qty) ->
                                add(
                                    buildJsonObject {
                                        put("product_id", productId)
                                        put("qty", qty)
                                    }
                                )
                            }
                        })
                    }
                },
            )
        ) {
            is ApiResult.Failure -> result
            is ApiResult.Success -> try {
                // slot_freed is read from the top level of the body, not from data. It is true
                // only when it is the JSON boolean true; a missing, null or non-boolean value
                // gives false.
                val body = result.value
                ApiResult.Success(
                    PickResult(
                        document = apiJson.decodeFromJsonElement<OutboundDocument>(body.data()),
                        slotFreed = (body["slot_freed"] as? JsonPrimitive)?.booleanOrNull == true,
                    ),
                    result.message,
                )
            } catch (e: IllegalArgumentException) {
                ApiResult.Failure(
                    kind = FailureKind.INVALID_RESPONSE,
                    message = "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้",
                    body = result.value,
                )
            }
        }

    /**
     * Posts only the outbound id and returns the updated document through document().
     */
    override suspend fun complete(server: ServerConfig, outboundId: Int): ApiResult<OutboundDocument> =
        client.post(
            server,
            "api-outbound-complete",
            buildJsonObject { put("outbound_id", outboundId) },
        ).document()

    override suspend fun cancel(server: ServerConfig, outboundId: Int): ApiResult<Unit> =
        when (
            val result = client.post(
                server,
                "api-outbound-cancel",
                buildJsonObject { put("outbound_id", outboundId) },
            )
        ) {
            is ApiResult.Failure -> result
            is ApiResult.Success -> try {
                // The reply body is not read; only the server message is kept.
                ApiResult.Success(Unit, result.message)
            } catch (e: IllegalArgumentException) {
                ApiResult.Failure(
                    kind = FailureKind.INVALID_RESPONSE,
                    message = "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้",
                    body = result.value,
                )
            }
        }

    /**
     * Shared decoding for calls whose data() is one OutboundDocument. It is used by get, start and
     * complete, and gives the same INVALID_RESPONSE Failure with the raw body when decoding fails.
     */
    private fun ApiResult<JsonObject>.document(): ApiResult<OutboundDocument> = when (this) {
        is ApiResult.Failure -> this
        is ApiResult.Success -> try {
            ApiResult.Success(
                apiJson.decodeFromJsonElement<OutboundDocument>(value.data()),
                message,
            )
        } catch (e: IllegalArgumentException) {
            ApiResult.Failure(
                kind = FailureKind.INVALID_RESPONSE,
                message = "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้",
                body = value,
            )
        }
    }
}
