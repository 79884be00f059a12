package common

import jobs.Job

/** Reports on a job on the main thread, chosen by [kind]: 24 copies whether it runs, 25 records an error. */
class Callback(val kind: Int, val target: Any?, val extra: Any?) : Runnable {
    override fun run() {
        val job = target as Job
        when (kind) {
            24 -> (extra as BooleanArray)[0] = job.running
            25 -> job.error = extra as Throwable
        }
    }
}
