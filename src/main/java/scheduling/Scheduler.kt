/*
 * Runs tasks on a one-thread scheduled executor whose thread factory records its thread for
 * verifyIsCurrentThread; enqueueAfterDelay hands back a Pending that holds the future of that
 * schedule.
 */
package scheduling

import app.tasks.RunnableTask
import common.Pending
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Runs tasks on one worker thread. */
class Scheduler {
    private var thread: Thread? = null
    val executor = ScheduledThreadPoolExecutor(1) { runnable -> Thread(runnable).also { thread = it } }

    fun verifyIsCurrentThread() {
        // Before the executor has made its thread, thread is null and this check fails on every
        // thread.
        check(Thread.currentThread() === thread)
    }

    fun enqueueAfterDelay(kind: TimeoutKind, delayMs: Long, task: Runnable): Pending {
        val pending = Pending(this, task)
        pending.future = executor.schedule(RunnableTask(pending, 3), delayMs, TimeUnit.MILLISECONDS)
        return pending
    }
}

/** What a delayed task waits for. */
enum class TimeoutKind { HEALTH_CHECK_TIMEOUT }
