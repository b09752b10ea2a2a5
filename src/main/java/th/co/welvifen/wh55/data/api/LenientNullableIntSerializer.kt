package th.co.welvifen.wh55.data.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Like [LenientIntSerializer] for an Int? that the server may also send as null or "" (no value).
 */
object LenientNullableIntSerializer : KSerializer<Int?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LenientNullableInt", PrimitiveKind.INT).nullable

    override fun deserialize(decoder: Decoder): Int? {
        if (decoder !is JsonDecoder) return if (decoder.decodeNotNullMark()) decoder.decodeInt() else decoder.decodeNull()
        val element = decoder.decodeJsonElement()
        if (element is JsonNull) return null
        val text = (element as? JsonPrimitive)?.content ?: throw SerializationException("ต้องเป็นตัวเลข")
        if (text.isBlank()) return null
        return lenientInt(text) ?: throw SerializationException("ต้องเป็นตัวเลข: $text")
    }

    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }
}
