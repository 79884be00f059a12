package emoji

import android.content.Context
import android.net.Uri
import android.provider.FontsContract
import common.TypefaceHolder
import java.io.IOException

/** Loads the emoji font at [uri] and tells [callback] how it went. */
class FontLoad(val context: Context, val uri: Uri, var callback: Callback?) {
    val lock = Any()

    /** Told the outcome of a load. */
    interface Callback {
        fun onLoaded(holder: TypefaceHolder)
        fun onFailed(throwable: Throwable)
    }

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
