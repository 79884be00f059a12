package pigeon

import android.os.Handler
import app.tasks.RunnableTask
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** Drops instances whose references were collected and tells [listener]'s api, every [cleanupDelay] ms. */
class InstanceCleaner(val listener: Listener, val handler: Handler, val cleanupDelay: Long) {
    val referenceQueue = ReferenceQueue<Any>()
    val identifiers = HashMap<WeakReference<*>, Long>()
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    val strongInstances = HashMap<Long, Any>()
    @Volatile
    var stopped = false
    val releaseTask = RunnableTask(this, 8)

    init {
        handler.postDelayed(releaseTask, cleanupDelay)
    }

    /** Where removals are sent. */
    class Listener(val api: Pigeon)
}
