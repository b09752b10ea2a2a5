/*
 * Maps each pallet, trip and receipt operation onto one named endpoint of ApiClient. Ids and codes
 * go out as a JSON body for POST or as string query parameters for GET. Every reply passes through
 * mapData, which returns a Failure as is and, on Success, runs a decoder over the JSON body while
 * keeping the server message. Decoders take the main payload with data(body), extra entries with
 * field or direct key lookups, and turn them into DTOs with apiJson. An IllegalArgumentException
 * thrown while decoding, including kotlinx SerializationException, becomes an INVALID_RESPONSE
 * failure carrying the raw body, so callers get a result instead of an exception.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * PalletApi แบบ HTTP อิง [ApiClient].
 * ใช้ data(json)/field(json) ดึงส่วนที่ต้องการจาก body แล้ว decode เป็น DTO ด้วย apiJson
 */
class HttpPalletApi(private val client: ApiClient) : PalletApi {

    // --------------------------- เปิดทริป ---------------------------

    override suspend fun ksTrips(server: ServerConfig): ApiResult<KsTrips> =
        client.get(server, "api-ks-trips").mapData { body ->
            apiJson.decodeFromJsonElement(KsTrips.serializer(), data(body))
        }

    /**
     * Posts plate and type to "api-rl-create" and decodes the reply's data payload as a
     * TripHeader. updateVehicle, setTripStatus and the RR calls below follow the same pattern.
     */
    override suspend fun createTrip(
        server: ServerConfig,
        vehiclePlate: String,
        vehicleType: String,
    ): ApiResult<TripHeader> =
        client.post(
            server,
            "api-rl-create",
            buildJsonObject {
                put("vehicle_plate", vehiclePlate)
                put("vehicle_type", vehicleType)
            },
        ).mapData { body ->
            apiJson.decodeFromJsonElement(TripHeader.serializer(), data(body))
        }

    /**
     * Plate and type are always sent together with document_id, even when the caller changes only
     * one of them.
     */
    override suspend fun updateVehicle(
        server: ServerConfig,
        documentId: Int,
        vehiclePlate: String,
        vehicleType: String,
    ): ApiResult<TripHeader> =
        client.post(
            server,
            "api-rl-update",
            buildJsonObject {
                put("document_id", documentId)
                put("vehicle_plate", vehiclePlate)
                put("vehicle_type", vehicleType)
            },
        ).mapData { body ->
            apiJson.decodeFromJsonElement(TripHeader.serializer(), data(body))
        }

    override suspend fun setTripStatus(
        server: ServerConfig,
        documentId: Int,
        status: String,
        shortReason: String?,
    ): ApiResult<TripHeader> =
        client.post(
            server,
            "api-rl-status",
            buildJsonObject {
                put("document_id", documentId)
                put("status", status)
                // When shortReason is null, the short_reason key is left out rather than sent as
                // JSON null. An empty string is still sent.
                if (shortReason != null) put("short_reason", shortReason)
            },
        ).mapData { body ->
            apiJson.decodeFromJsonElement(TripHeader.serializer(), data(body))
        }

    // --------------------------- พาเลทในทริป ---------------------------

    override suspend fun tripPallets(server: ServerConfig, documentId: Int): ApiResult<TripPallets> =
        client.get(
            server,
            "api-pallet-list",
            mapOf("document_id" to documentId.toString()),
        ).mapData { body ->
            TripPallets(
                trip = apiJson.decodeFromJsonElement(TripHeader.serializer(), field(body, "document")),
                pallets = apiJson.decodeFromJsonElement(ListSerializer(Pallet.serializer()), data(body)),
                companyPlates = (body["company_plates"] as? JsonArray)?.let {
                    // company_plates is optional: an absent key or a non-array gives an empty
                    // list. An array whose items can't be decoded as strings throws, and the whole
                    // call becomes INVALID_RESPONSE even though trip and pallets decoded.
                    apiJson.decodeFromJsonElement(ListSerializer(String.serializer()), it)
                }.orEmpty(),
            )
        }

    /**
     * Only the document id is sent. The reply's data payload is decoded as a Pallet through
     * pallet().
     */
    override suspend fun openPallet(server: ServerConfig, documentId: Int): ApiResult<Pallet> =
        client.post(
            server,
            "api-pallet-open",
            buildJsonObject { put("document_id", documentId) },
        ).pallet()

    // --------------------------- สแกน/แก้ ---------------------------

    override suspend fun scan(server: ServerConfig, palletId: Int, code: String, qty: Int): ApiResult<Pallet> =
        client.post(
            server,
            "api-pallet-scan",
            buildJsonObject {
                // scan identifies the line by the scanned code, while setQty below uses
                // product_id. Both decode the reply's data as a Pallet.
                put("pallet_id", palletId)
                put("code", code)
                put("qty", qty)
            },
        ).pallet()

    override suspend fun setQty(server: ServerConfig, palletId: Int, productId: Int, qty: Int): ApiResult<Pallet> =
        client.post(
            server,
            "api-pallet-set-qty",
            buildJsonObject {
                put("pallet_id", palletId)
                put("product_id", productId)
                put("qty", qty)
            },
        ).pallet()

    /**
     * The print flag defaults to true when "print" is missing, isn't a primitive, or isn't
     * readable as a boolean. For example, {"print":"no"} gives booleanOrNull null, so print is
     * true.
     */
    override suspend fun seal(server: ServerConfig, palletId: Int): ApiResult<SealedPallet> =
        client.post(
            server,
            "api-pallet-seal",
            buildJsonObject { put("pallet_id", palletId) },
        ).mapData { body ->
            SealedPallet(
                pallet = apiJson.decodeFromJsonElement(Pallet.serializer(), data(body)),
                print = (body["print"] as? JsonPrimitive)?.booleanOrNull ?: true,
            )
        }

    /**
     * The empty transform discards the body, so a Success carries Unit plus the server message,
     * and this call never yields INVALID_RESPONSE.
     */
    override suspend fun cancel(server: ServerConfig, palletId: Int): ApiResult<Unit> =
        client.post(
            server,
            "api-pallet-cancel",
            buildJsonObject { put("pallet_id", palletId) },
        ).mapData { }

    // --------------------------- รับเข้า ---------------------------

    override suspend fun findPallet(server: ServerConfig, label: String): ApiResult<Pallet> =
        client.get(server, "api-pallet-get", mapOf("q" to label)).pallet()

    /**
     * password and counted are each optional. When counted is null, the "items" key is omitted
     * entirely, while an empty map still sends "items": [].
     */
    override suspend fun receive(
        server: ServerConfig,
        palletId: Int,
        counted: Map<Int, Int>?,
        password: String?,
    ): ApiResult<ReceivedPallet> =
        client.post(
            server,
            "api-pallet-receive",
            buildJsonObject {
                put("pallet_id", palletId)
                if (password != null) put("password", password)
                if (counted != null) {
                    put("items", buildJsonArray {
                        // Each map entry becomes one item in the map's iteration order. For
                        // example, mapOf(12 to 5, 40 to 0) sends
                        // [{"product_id":12,"received_qty":5},{"product_id":40,"received_qty":0}].
                        counted.forEach { (productId, qty) ->
                            add(buildJsonObject {
                                put("product_id", productId)
                                put("received_qty", qty)
                            })
                        }
                    })
                }
            },
        ).mapData { body ->
            ReceivedPallet(
                pallet = apiJson.decodeFromJsonElement(Pallet.serializer(), data(body)),
                locations = (body["locations"] as? JsonArray)?.let {
                    // locations follows the same optional rule as company_plates: missing or a
                    // non-array gives an empty list. The zone comes from zone(body).
                    apiJson.decodeFromJsonElement(ListSerializer(FreeLocation.serializer()), it)
                }.orEmpty(),
                zone = zone(body),
            )
        }

    /**
     * The query map holds Strings, so the ints are converted with toString. For example, pallet 7
     * and limit 20 go out as "7" and "20".
     */
    override suspend fun locations(server: ServerConfig, palletId: Int, query: String, limit: Int): ApiResult<LocationAdvice> =
        client.get(
            server,
            "api-pallet-locations",
            mapOf("pallet_id" to palletId.toString(), "q" to query, "limit" to limit.toString()),
        ).mapData { body ->
            LocationAdvice(
                options = apiJson.decodeFromJsonElement(ListSerializer(FreeLocation.serializer()), data(body)),
                zone = zone(body),
            )
        }

    /**
     * documentCompleted defaults to false when "document_completed" is missing or isn't a readable
     * boolean.
     */
    override suspend fun store(
        server: ServerConfig,
        palletId: Int,
        locationId: Int?,
        locationCode: String?,
        confirmOther: Boolean,
    ): ApiResult<StoredPallet> =
        client.post(
            server,
            "api-pallet-store",
            buildJsonObject {
                put("pallet_id", palletId)
                // location_id and location_code are independent and optional, so both, one or
                // neither may be sent.
                if (locationId != null) put("location_id", locationId)
                if (locationCode != null) put("location_code", locationCode)
                // confirm_other is sent only as true. When confirmOther is false, the key is
                // omitted rather than sent as false.
                if (confirmOther) put("confirm_other", true)
            },
        ).mapData { body ->
            StoredPallet(
                pallet = apiJson.decodeFromJsonElement(Pallet.serializer(), data(body)),
                documentCompleted = (body["document_completed"] as? JsonPrimitive)?.booleanOrNull ?: false,
            )
        }

    override suspend fun zones(server: ServerConfig): ApiResult<List<ZoneSummary>> =
        client.get(server, "api-pallet-zones").mapData { body ->
            apiJson.decodeFromJsonElement(ListSerializer(ZoneSummary.serializer()), data(body))
        }

    /**
     * The zone name and pallet id are sent as query strings. The data payload is decoded as a list
     * of ZonePosition.
     */
    override suspend fun zoneMap(server: ServerConfig, zone: String, palletId: Int): ApiResult<List<ZonePosition>> =
        client.get(
            server,
            "api-pallet-zone-map",
            mapOf("zone" to zone, "pallet_id" to palletId.toString()),
        ).mapData { body ->
            apiJson.decodeFromJsonElement(ListSerializer(ZonePosition.serializer()), data(body))
        }

    // --------------------------- ใบรับเข้า (RR) ---------------------------

    override suspend fun createRr(server: ServerConfig, reference: String, vehiclePlate: String): ApiResult<TripHeader> =
        client.post(
            server,
            "api-rr-create",
            buildJsonObject {
                // The reference argument is sent under the key "source_reference".
                put("source_reference", reference)
                put("vehicle_plate", vehiclePlate)
            },
        ).mapData { body ->
            apiJson.decodeFromJsonElement(TripHeader.serializer(), data(body))
        }

    /**
     * closeRr and cancelRr differ only in endpoint. Both send just document_id and decode the
     * updated TripHeader.
     */
    override suspend fun closeRr(server: ServerConfig, documentId: Int): ApiResult<TripHeader> =
        client.post(
            server,
            "api-rr-close",
            buildJsonObject { put("document_id", documentId) },
        ).mapData { body ->
            apiJson.decodeFromJsonElement(TripHeader.serializer(), data(body))
        }

    override suspend fun cancelRr(server: ServerConfig, documentId: Int): ApiResult<TripHeader> =
        client.post(
            server,
            "api-rr-cancel",
            buildJsonObject { put("document_id", documentId) },
        ).mapData { body ->
            apiJson.decodeFromJsonElement(TripHeader.serializer(), data(body))
        }

    // --------------------------- ค้นหา/ประวัติ ---------------------------

    override suspend fun identify(server: ServerConfig, documentId: Int, query: String): ApiResult<PalletMatch> =
        client.get(
            server,
            "api-pallet-identify",
            mapOf("document_id" to documentId.toString(), "q" to query),
        ).mapData { body ->
            PalletMatch(
                pallet = (body["data"] as? JsonObject)?.let {
                    // "data" is read directly rather than through data(). When it is missing or
                    // not an object, pallet is null instead of the call failing. candidates
                    // likewise falls back to an empty list.
                    apiJson.decodeFromJsonElement(Pallet.serializer(), it)
                },
                candidates = (body["candidates"] as? JsonArray)?.let {
                    apiJson.decodeFromJsonElement(ListSerializer(Pallet.serializer()), it)
                }.orEmpty(),
            )
        }

    /**
     * The query is sent as "q", and the data payload is decoded as a list of PalletSummary.
     */
    override suspend fun search(server: ServerConfig, query: String): ApiResult<List<PalletSummary>> =
        client.get(server, "api-pallet-search", mapOf("q" to query)).mapData { body ->
            apiJson.decodeFromJsonElement(ListSerializer(PalletSummary.serializer()), data(body))
        }

    /**
     * The pallet id goes out under the query key "id", not "pallet_id".
     */
    override suspend fun history(server: ServerConfig, palletId: Int): ApiResult<PalletHistory> =
        client.get(
            server,
            "api-pallet-history",
            mapOf("id" to palletId.toString()),
        ).mapData { body ->
            val obj = data(body) as? JsonObject
                ?: throw SerializationException("data ไม่ใช่ object")
            // SerializationException extends IllegalArgumentException, so the throw just above is
            // caught by mapData and turns a non-object data into INVALID_RESPONSE. pallet and
            // events are then read from that object with field, and both must decode.
            PalletHistory(
                pallet = apiJson.decodeFromJsonElement(Pallet.serializer(), field(obj, "pallet")),
                events = apiJson.decodeFromJsonElement(ListSerializer(PalletEvent.serializer()), field(obj, "events")),
            )
        }

    /** endpoint พาเลท: data = กอง → map เป็น Pallet (ใช้ซ้ำได้ทั้ง scan/set_qty/open/find). */
    private fun ApiResult<JsonObject>.pallet(): ApiResult<Pallet> {
        // Shared by openPallet, scan, setQty and findPallet. Each of these expects the data
        // payload to be a single Pallet.
        return mapData { body ->
            apiJson.decodeFromJsonElement(Pallet.serializer(), data(body))
        }
    }

    /** แปลง body ที่สำเร็จด้วย [transform]; decode ไม่ได้ → INVALID_RESPONSE พร้อม body เดิม. */
    private inline fun <T> ApiResult<JsonObject>.mapData(transform: (JsonObject) -> T): ApiResult<T> =
        when (this) {
            is ApiResult.Failure -> this
            is ApiResult.Success -> try {
                // The original Success message is carried into the mapped result, so the server's
                // text survives the transform.
                ApiResult.Success(transform(value), message)
            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException and its subclasses are caught; any other exception
                // from transform propagates out of the calling suspend function. The raw body is
                // kept so callers can inspect what failed to decode.
                ApiResult.Failure(
                    FailureKind.INVALID_RESPONSE,
                    "อ่านข้อมูลจากเซิร์ฟเวอร์ไม่ได้",
                    body = value,
                )
            }
        }
}
