package jobs

/** A job run by [runner]; [error] is what stopped the wait for it. */
class Job {
    @Volatile
    var running = false
    var runner: Any? = null
    var error: Throwable? = null
}
