/*
 * Maps each receiving and allocation action onto one named endpoint of the shared client, sending
 * GET arguments as a string map and POST arguments as a JSON object. Every method follows the same
 * path: a transport or envelope failure is returned untouched, while a success is decoded inside
 * runCatching and rewrapped with the server's success message. Decode errors of the
 * IllegalArgumentException family become an INVALID_RESPONSE failure carrying the raw body, and
 * anything else is rethrown. The class holds no state besides the client and does not enforce any
 * order between actions; sequencing is left to callers and the server.
 */
package th.co.welvifen.wh55.data.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * [Wh55Api] over HTTP, delegating transport + envelope handling to [client]. This layer only
 * knows each action's payload shape and the matching [apiJson] DTO to decode from. Except for
 * [receiveQueue], which decodes the whole body, every success body's payload lives under `data`,
 * so the decode path is `envelope.data` -> DTO. A success body that doesn't match the DTO this
 * code expects becomes [FailureKind.INVALID_RESPONSE], never a crash.
 */
class HttpWh55Api(private val client: ApiClient) : Wh55Api {

    /**
     * Returns the queue decoded from the whole success value, not from a `data` field. When a
     * version is given, it is sent as the `version` query parameter.
     */
    override suspend fun receiveQueue(
        server: ServerConfig,
        version: String?,
    ): ApiResult<QueueResponse> {
        // A null version yields an empty map, so the parameter is omitted rather than sent blank;
        // for example, version "7" gives {version=7} and null gives {}.
        val params = buildMap { version?.let { put("version", it) } }
        // Binding the call result to r keeps both the raw body (r.value) and the success message
        // (r.message) available to the decode branches below.
        return when (val r = client.get(server, "api-receive-queue", params)) {
            is ApiResult.Failure -> r
            is ApiResult.Success -> runCatching {
                // kotlinx.serialization reports missing fields and type mismatches as
                // SerializationException, which extends IllegalArgumentException, so those cases
                // fall into the INVALID_RESPONSE branch. Any other throwable, including coroutine
                // cancellation caught by runCatching, is rethrown unchanged.
                apiJson.decodeFromJsonElement(
                    QueueResponse.serializer(),
                    r.value,
                )
            }.fold(
                onSuccess = { ApiResult.Success(it, r.message) },
                onFailure = { e ->
                    when (e) {
                        is IllegalArgumentException -> ApiResult.Failure(
                            kind = FailureKind.INVALID_RESPONSE,
                            message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                            body = r.value,
                        )
                        else -> throw e
                    }
                },
            )
        }
    }

    /**
     * Looks a document up by free-text query, sent as the `q` parameter, and decodes the matched
     * document from the envelope's `data`.
     */
    override suspend fun receiveDocument(
        server: ServerConfig,
        query: String,
    ): ApiResult<Document> = when (val r = client.get(server, "api-receive-document", mapOf("q" to query))) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            // Only this decode can throw inside runCatching. The failure built below keeps
            // r.value, the full undecoded body, rather than just the `data` part.
            apiJson.decodeFromJsonElement(Document.serializer(), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Posts {"document_id": id} with the id as a JSON number and returns the document as the
     * server reports it after the begin action.
     */
    override suspend fun beginReceiving(
        server: ServerConfig,
        documentId: Int,
    ): ApiResult<Document> = when (
        val r = client.post(
            server,
            "api-receive-begin",
            buildJsonObject { put("document_id", documentId) },
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            apiJson.decodeFromJsonElement(Document.serializer(), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Searches one document's lines. Integer ids are converted with toString for the query map, so
     * id 42 is sent as "42" alongside `q`.
     */
    override suspend fun findLine(
        server: ServerConfig,
        documentId: Int,
        query: String,
    ): ApiResult<List<DocumentLine>> = when (
        val r = client.get(
            server,
            "api-receive-find-line",
            mapOf("document_id" to documentId.toString(), "q" to query),
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            // The payload must be a JSON array of lines. A single object or an element that does
            // not match DocumentLine fails the whole decode, so no partial list is returned.
            apiJson.decodeFromJsonElement(ListSerializer(DocumentLine.serializer()), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Posts one line's counted quantity and returns that single line as the server stores it
     * afterwards, not the whole document.
     */
    override suspend fun saveCount(
        server: ServerConfig,
        documentId: Int,
        lineId: Int,
        receivedQty: Int,
        mode: CountMode,
    ): ApiResult<DocumentLine> = when (
        val r = client.post(
            server,
            "api-receive-save-count",
            buildJsonObject {
                // Ids and quantity go out as JSON numbers, unlike the stringified GET parameters.
                // The quantity is passed through without any range check here.
                put("document_id", documentId)
                put("line_id", lineId)
                put("received_qty", receivedQty)
                // The mode is sent as its wire value, not its enum name, so renaming a CountMode
                // constant alone does not change the request.
                put("mode", mode.wire)
                // The `note` key is always present with an explicit JSON null, never omitted.
                put("note", JsonNull)
            },
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            // The response shape differs from the request: it is one DocumentLine, not a Document.
            apiJson.decodeFromJsonElement(DocumentLine.serializer(), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Posts only the document id to the finish-count endpoint and decodes the updated document.
     */
    override suspend fun finishCount(
        server: ServerConfig,
        documentId: Int,
    ): ApiResult<Document> = when (
        val r = client.post(
            server,
            "api-receive-finish-count",
            buildJsonObject { put("document_id", documentId) },
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            apiJson.decodeFromJsonElement(Document.serializer(), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Fetches a document by id as a GET query parameter, using the same Document DTO as the begin,
     * finish and finalize actions, so a change to that DTO affects all of them.
     */
    override suspend fun receiveDetail(
        server: ServerConfig,
        documentId: Int,
    ): ApiResult<Document> = when (
        val r = client.get(
            server,
            "api-receive-detail",
            mapOf("document_id" to documentId.toString()),
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            apiJson.decodeFromJsonElement(Document.serializer(), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Lists candidate locations for one line of one document. All three arguments are sent as
     * strings, and the query is passed exactly as given.
     */
    override suspend fun searchLocations(
        server: ServerConfig,
        documentId: Int,
        lineId: Int,
        query: String,
    ): ApiResult<List<LocationOption>> = when (
        val r = client.get(
            server,
            "api-allocation-search",
            mapOf("document_id" to documentId.toString(), "line_id" to lineId.toString(), "q" to query),
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            // Same list rule as findLine: the `data` payload must be an array, and one bad element
            // turns the whole result into INVALID_RESPONSE.
            apiJson.decodeFromJsonElement(ListSerializer(LocationOption.serializer()), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Posts a quantity for one line at one location and returns the resulting allocation. The
     * override fields are optional and travel as a pair.
     */
    override suspend fun saveAllocation(
        server: ServerConfig,
        documentId: Int,
        lineId: Int,
        locationId: Int,
        qty: Int,
        overridePin: String?,
        overrideReason: String?,
    ): ApiResult<Allocation> = when (
        val r = client.post(
            server,
            "api-allocation-save",
            buildJsonObject {
                put("document_id", documentId)
                put("line_id", lineId)
                put("location_id", locationId)
                put("qty", qty)
                // The pin alone controls whether the override keys are sent. With a null pin,
                // neither key is added, even if a reason was passed.
                overridePin?.let {
                    put("override_pin", it)
                    // When a pin is present but the reason is null, the reason key is still sent,
                    // as an empty string, rather than left out.
                    put("override_reason", overrideReason.orEmpty())
                }
            },
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            apiJson.decodeFromJsonElement(Allocation.serializer(), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Posts the document and allocation ids to the remove endpoint and reports only success or
     * failure.
     */
    override suspend fun removeAllocation(
        server: ServerConfig,
        documentId: Int,
        allocationId: Int,
    ): ApiResult<Unit> = when (
        val r = client.post(
            server,
            "api-allocation-remove",
            buildJsonObject {
                put("document_id", documentId)
                put("allocation_id", allocationId)
            },
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            // The success body is not decoded; any success envelope becomes Success(Unit) with the
            // server message.
            Unit
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }

    /**
     * Posts the document id to the finalize endpoint and returns the document decoded from the
     * response.
     */
    override suspend fun finalize(server: ServerConfig, documentId: Int): ApiResult<Document> = when (
        val r = client.post(
            server,
            "api-receive-finalize",
            buildJsonObject { put("document_id", documentId) },
        )
    ) {
        is ApiResult.Failure -> r
        is ApiResult.Success -> runCatching {
            // Like the other document actions, this decodes `data` from the success value with the
            // shared apiJson configuration.
            apiJson.decodeFromJsonElement(Document.serializer(), data(r.value))
        }.fold(
            onSuccess = { ApiResult.Success(it, r.message) },
            onFailure = { e ->
                when (e) {
                    // Malformed/drifted `data` shape from a successful response — surface as an
                    // `INVALID_RESPONSE` failure rather than crashing the app.
                    is IllegalArgumentException -> ApiResult.Failure(
                        kind = FailureKind.INVALID_RESPONSE,
                        message = "\u0e2d\u0e48\u0e32\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49",
                        body = r.value,
                    )
                    else -> throw e
                }
            },
        )
    }
}
