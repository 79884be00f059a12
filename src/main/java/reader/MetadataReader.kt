package reader

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads the emoji metadata that a font keeps in its OpenType `meta` table. */
object MetadataReader {
    private const val META = 0x6D657461 // "meta"
    private const val EMJI = 0x456D6A69 // "Emji"

    /** The bytes of the font's `Emji` entry. */
    fun read(buffer: ByteBuffer): ByteArray {
        val font = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        // The offset table is 12 bytes, then one 16-byte record a table: tag, checksum, offset, length.
        for (table in 0 until (font.getShort(4).toInt() and 0xFFFF)) {
            val record = 12 + 16 * table
            if (font.getInt(record) != META) continue
            val meta = font.getInt(record + 8)
            // version, flags, reserved, count, then 12-byte maps: tag, offset from the table, length.
            for (entry in 0 until font.getInt(meta + 12)) {
                val map = meta + 16 + 12 * entry
                if (font.getInt(map) != EMJI) continue
                font.position(meta + font.getInt(map + 4))
                return ByteArray(font.getInt(map + 8)).also { font.get(it) }
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
