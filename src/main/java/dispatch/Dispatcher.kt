package dispatch

/** Takes dispatched values. */
fun interface Dispatcher {
    fun dispatch(value: Any?)
}

/** An operation that a dispatch may name. */
interface Listener
