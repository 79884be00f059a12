package pigeon

import messaging.Reply
import util.Io

/** Takes the answer to removing [identifier]'s strong reference; a failure is logged. */
class RemovalCallback(val identifier: Long) : Reply {
    override fun reply(reply: Any?) {
        // A success is an empty list or one holding the result; anything else is an error.
        if (reply !is List<*> || reply.size > 1) {
            Io.log(2, "PigeonInstanceManager", "Failed to remove strong reference with identifier %d: %s", identifier, reply)
        }
    }
}
