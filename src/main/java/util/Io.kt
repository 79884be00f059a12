/*
 * Maps a content URI's file read-only into memory, returning null on IOException; copies varargs
 * into a list; and formats and logs a message, level 1 at debug and any other level at warning.
 */
package util

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

/** File, list and log helpers. */
object Io {
    fun mapFile(context: Context, uri: Uri): MappedByteBuffer? = try {
        // The descriptor and the channel are both closed after mapping; the mapped buffer stays
        // valid without them.
        context.contentResolver.openFileDescriptor(uri, "r")!!.use { fd ->
            FileInputStream(fd.fileDescriptor).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        }
    } catch (e: IOException) {
        null
    }

    fun asList(vararg items: Any?): List<Any?> = items.toList()

    /** Logs at [level]: 1 debug, 2 warning. */
    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        val message = String.format(format, *args)
        if (level == 1) Log.d(tag, message) else Log.w(tag, message)
    }
}
