/*
 * Reads members of decoded JSON envelopes. field returns a named member and throws
 * SerializationException when it is absent or JSON null. data applies field to "data".
 */
@file:JvmName("PalletApiKt")

package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/** หยิบ `data` ออกจาก envelope ส่วนกลาง */
internal fun data(obj: JsonObject): JsonElement = field(obj, "data")

internal fun field(obj: JsonObject, name: String): JsonElement =
    (obj[name]?.takeIf { it !is JsonNull })
        ?: throw SerializationException("ไม่มี $name ในคำตอบ")

/**
 * Unlike field, a missing, null or non-object zone yields null instead of throwing.
 */
internal fun zone(obj: JsonObject): PutawayZone? =
    (obj["zone"] as? JsonObject)?.let { apiJson.decodeFromJsonElement(PutawayZone.serializer(), it) }
