@file:JvmName("Wh55ApiKt")

package th.co.welvifen.wh55.data.api

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * "ต้องใส่ PIN override ไหม" — server ตอบ 409 และ body มี requires_override = true
 */
val ApiResult.Failure.isOverrideRequired: Boolean
    get() {
        // Only a 409 can ask for an override. Any other status returns false without reading the
        // body.
        if (httpCode != 409) return false
        // A missing body, a missing key or a non-primitive value all mean no override.
        val parsed = body?.get("requires_override") as? JsonPrimitive ?: return false
        // A value that cannot be read as a boolean counts as false.
        return parsed.booleanOrNull == true
    }

/** "data" ของ envelope — ไม่มีหรือเป็น null ถือว่าผิดรูปแบบ */
private fun JsonObject.data(): JsonElement =
    get("data").takeIf { it != null && it !is JsonNull }
        ?: throw SerializationException("ไม่มี data ในคำตอบ")
