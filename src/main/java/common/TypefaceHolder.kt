package common

import android.graphics.Typeface
import io.flutter.plugin.common.BinaryMessenger
import messaging.Codec
import messaging.Reply

/** A typeface with its emoji [metadata]; or, in its second form, a channel that sends messages. */
class TypefaceHolder private constructor(
    val typeface: Typeface?,
    val metadata: ByteArray?,
    private val messenger: BinaryMessenger?,
    private val channel: String?,
    private val codec: Codec?,
) {
    constructor(typeface: Typeface, metadata: ByteArray) : this(typeface, metadata, null, null, null)

    constructor(messenger: BinaryMessenger, channel: String, codec: Codec, taskQueue: Any?, kind: Int) :
        this(null, null, messenger, channel, codec)

    /** Sends [message] on the channel and hands the decoded answer to [reply]. */
    fun send(message: Any?, reply: Reply) {
        messenger!!.send(channel!!, codec!!.encode(message)) { answer -> reply.reply(answer?.let(codec::decode)) }
    }
}
