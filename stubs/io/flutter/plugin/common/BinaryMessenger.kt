// Stand-in for the Flutter engine's messenger to Dart; the caller supplies one.
package io.flutter.plugin.common

import java.nio.ByteBuffer

/** Sends messages on named channels. */
fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
}
