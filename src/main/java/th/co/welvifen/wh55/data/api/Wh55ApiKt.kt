@file:JvmName("Wh55ApiKt")

package th.co.welvifen.wh55.data.api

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
        val requiresOverride = body?.get("requires_override") as? JsonPrimitive ?: return false
        // A value that cannot be read as a boolean counts as false.
        return requiresOverride.booleanOrNull == true
    }
