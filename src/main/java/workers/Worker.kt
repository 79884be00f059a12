package workers

import android.os.Handler

/** Work that is processed on [worker]'s thread. */
abstract class Worker(val worker: Handler) {
    abstract fun process()
}
