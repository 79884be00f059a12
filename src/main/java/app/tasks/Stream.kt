package app.tasks

import common.Pending
import scheduling.Scheduler

/** A stream that reports when it opens and checks its health on [workerQueue]. */
class Stream(val listener: Listener, val workerQueue: Scheduler) {
    var state = StreamState.Initial
    var healthCheck: Pending? = null

    /** Told when the stream opens. */
    fun interface Listener {
        fun onOpen()
    }

    companion object {
        const val HEALTH_CHECK_DELAY = 10_000L
    }
}

/** The states a [Stream] goes through. */
enum class StreamState { Initial, Open, Healthy }

/** Runs a stream's timeout, chosen by [kind]: 1 marks a stream that is still open healthy. */
class TimeoutHandler(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        val stream = target as Stream
        if (kind == 1 && stream.state == StreamState.Open) stream.state = StreamState.Healthy
    }
}
