package messaging

/** Takes the answer to a message. */
fun interface Reply {
    fun reply(reply: Any?)
}
