package latches

/** Counts [pending] down and runs [onZero] when it reaches zero. */
class Counter(var pending: Int, private val onZero: Runnable) {
    val lock = Any()
    var released = false
    var error: Throwable? = null

    fun fire() {
        onZero.run()
    }
}
