package common

import java.util.concurrent.ScheduledFuture

/** A [task] scheduled on [queue]; [future] is its schedule until it runs or is cancelled. */
class Pending(val queue: scheduling.Scheduler, val task: Runnable) {
    var future: ScheduledFuture<*>? = null

    fun cancel() {
        future?.cancel(false)
        future = null
    }
}
