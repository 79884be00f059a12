// Stand-in for the Play services Task API, which is served only as an AAR.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

/** A result that completes once, with listeners run on their executors. */
class Task<T> {
    private val waiting = mutableListOf<Pair<Executor, Runnable>>()
    private var complete = false
    private var value: T? = null
    var exception: Exception? = null
        private set
    val isSuccessful get() = synchronized(waiting) { complete && exception == null }
    @Suppress("UNCHECKED_CAST")
    val result: T get() = value as T

    fun setResult(result: T) = finish { value = result }

    fun setException(exception: Exception) = finish { this.exception = exception }

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>) = whenComplete(executor) { listener.onComplete(this) }

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = whenComplete(executor) { exception?.let(listener::onFailure) }

    /** A task that follows [continuation]'s task for this one's result, or fails with this one. */
    fun <R> onSuccessTask(executor: Executor, continuation: SuccessContinuation<T, R>): Task<R> {
        val next = Task<R>()
        whenComplete(executor) {
            val failure = exception
            if (failure != null) return@whenComplete next.setException(failure)
            try {
                continuation.then(result).addOnCompleteListener(Runnable::run) {
                    if (it.isSuccessful) next.setResult(it.result) else next.setException(it.exception!!)
                }
            } catch (e: Exception) {
                next.setException(e)
            }
        }
        return next
    }

    private fun finish(set: () -> Unit) {
        val ready = synchronized(waiting) {
            check(!complete) { "Task is already complete" }
            set()
            complete = true
            waiting.toList().also { waiting.clear() }
        }
        ready.forEach { (executor, runnable) -> executor.execute(runnable) }
    }

    private fun whenComplete(executor: Executor, runnable: Runnable): Task<T> {
        synchronized(waiting) { if (!complete) return this.also { waiting += executor to runnable } }
        executor.execute(runnable)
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
