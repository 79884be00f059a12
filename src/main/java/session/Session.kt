package session

import state.Flags

/** A session with its current [subscription]. */
class Session {
    var subscription: Subscription? = null
    var pending: Any? = null
}

/** A subscription whose [state] tells whether it was cancelled or completed. */
class Subscription {
    val state = Flags()

    fun cancel() {
        state.cancelled = true
    }
}

/** Something that can be closed. */
fun interface Closeable {
    fun close()
}

/** Owns the worker that sends its messages. */
class Owner(val sender: workers.Worker)
