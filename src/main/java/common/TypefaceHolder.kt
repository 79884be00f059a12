package common

import android.graphics.Typeface
import io.flutter.plugin.common.BinaryMessenger
import messaging.Codec
import messaging.Reply

/** A typeface with its emoji [metadata]; in its second form, a channel that sends messages. */
class TypefaceHolder(val typeface: Typeface?, val metadata: ByteArray?) {
    private var sender: ((Any?, Reply) -> Unit)? = null

    constructor(messenger: BinaryMessenger, channel: String, codec: Codec, taskQueue: Any?, kind: Int) : this(null, null) {
        sender = { message, reply -> messenger.send(channel, codec.encode(message)) { reply.reply(it?.let(codec::decode)) } }
    }

    fun send(message: Any?, reply: Reply) = sender!!(message, reply)
}
