/*
 * Encodes a message as one Java-serialized object in a ByteBuffer, so every object inside it must
 * be Serializable.
 */
package messaging

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

/** Turns messages into bytes and back, by Java serialization. */
class Codec {
    fun encode(message: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    fun decode(message: ByteBuffer): Any? {
        // Copies from the buffer's position to its limit, which leaves the buffer consumed.
        val bytes = ByteArray(message.remaining()).also { message.get(it) }
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
