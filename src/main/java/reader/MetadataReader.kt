package reader

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads the emoji metadata that a font keeps in its OpenType `meta` table. */
object MetadataReader {
    fun read(buffer: ByteBuffer): ByteArray {
        val font = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        // After the 12-byte offset table, a 16-byte record a table: tag, checksum, offset, length.
        for (record in 12 until 12 + 16 * (font.getShort(4).toInt() and 0xFFFF) step 16) {
            if (font.getInt(record) != 0x6D657461) continue // "meta"
            val meta = font.getInt(record + 8)
            // version, flags, reserved, count, then 12-byte maps: tag, offset from the table, length.
            for (map in meta + 16 until meta + 16 + 12 * font.getInt(meta + 12) step 12) {
                if (font.getInt(map) != 0x456D6A69) continue // "Emji"
                font.position(meta + font.getInt(map + 4))
                return ByteArray(font.getInt(map + 8)).also { font.get(it) }
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
