package th.co.welvifen.wh55.data.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads an Int sent either as a JSON number or as a numeric string ("12"), since the server's
 * database layer may send counts and ids either way. Anything else fails the decode.
 */
object LenientIntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LenientInt", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): Int {
        if (decoder !is JsonDecoder) return decoder.decodeInt()
        val element = decoder.decodeJsonElement() as? JsonPrimitive
            ?: throw SerializationException("ต้องเป็นตัวเลข")
        return lenientInt(element.content) ?: throw SerializationException("ต้องเป็นตัวเลข: ${element.content}")
    }

    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)
}

/** "12", " 12 " and "12.0" read as 12; a fraction or text gives null. */
internal fun lenientInt(text: String): Int? =
    text.trim().let { it.toIntOrNull() ?: it.toBigDecimalOrNull()?.takeIf { d -> d.stripTrailingZeros().scale() <= 0 }?.toInt() }
