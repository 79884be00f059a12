/*
 * Builds a typeface from the first font's file, opened read-only through the content resolver; an
 * IOException yields null, while an empty array throws. impl is one shared instance.
 */
package compat

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract
import java.io.IOException

/** Makes typefaces from font files. */
class TypefaceLoader {
    fun fromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? = try {
        context.contentResolver.openFileDescriptor(fonts[0].uri, "r")!!.use { Typeface.Builder(it.fileDescriptor).build() }
    } catch (e: IOException) {
        null
    }

    companion object {
        val impl = TypefaceLoader()
    }
}
