// Stand-in: Play services' Task API is served only as an AAR.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

/** A result that completes once; each listener runs on its executor when it has. */
class Task<T> {
    private val waiting = mutableListOf<Runnable>()
    private var complete = false
    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    val isSuccessful get() = complete && exception == null

    fun setResult(result: T) = finish { this.result = result }

    fun setException(exception: Exception) = finish { this.exception = exception }

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>) = whenComplete(executor) { listener.onComplete(this) }

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = whenComplete(executor) { exception?.let(listener::onFailure) }

    fun <R> onSuccessTask(executor: Executor, continuation: SuccessContinuation<T, R>): Task<R> {
        val next = Task<R>()
        whenComplete(executor) {
            try {
                exception?.let { throw it }
                continuation.then(result as T).addOnCompleteListener(Runnable::run) {
                    if (it.isSuccessful) next.setResult(it.result as R) else next.setException(it.exception!!)
                }
            } catch (e: Exception) {
                next.setException(e)
            }
        }
        return next
    }

    private fun finish(set: () -> Unit) {
        synchronized(waiting) {
            set()
            complete = true
            waiting.toList().also { waiting.clear() }
        }.forEach(Runnable::run)
    }

    private fun whenComplete(executor: Executor, listener: Runnable): Task<T> {
        val run = Runnable { executor.execute(listener) }
        synchronized(waiting) { if (!complete) return this.also { waiting += run } }
        run.run()
        return this
    }
}

/** Makes the next task from a successful result. */
fun interface SuccessContinuation<T, R> {
    fun then(result: T): Task<R>
}

/** Told a task's failure. */
fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

/** Told that a task completed. */
fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
