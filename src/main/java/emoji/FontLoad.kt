package emoji

import android.content.Context
import android.net.Uri
import android.provider.FontsContract
import common.TypefaceHolder
import java.io.IOException

/** Loads the emoji font at [uri] and tells [callback] how it went. */
class FontLoad(val context: Context, val uri: Uri, callback: Callback?) {
    val lock = Any()
    var callback: Callback? = callback

    /** Told the outcome of a load. */
    interface Callback {
        fun onLoaded(holder: TypefaceHolder)
        fun onFailed(throwable: Throwable)
    }

    /** The font at [uri], with result code 0 when its file opens and 1 when it doesn't. */
    fun retrieveFontInfo(): FontsContract.FontInfo {
        val resultCode = try {
            context.contentResolver.openFileDescriptor(uri, "r")!!.close()
            0
        } catch (e: IOException) {
            1
        }
        return FontsContract.FontInfo(uri, 0, null, 400, false, resultCode)
    }

    fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}
