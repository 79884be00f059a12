package chains

/** Wraps [inner]; [finished] once finish() is called. */
class Wrapper(val inner: Any?) {
    var finished = false

    fun finish() {
        finished = true
    }
}
