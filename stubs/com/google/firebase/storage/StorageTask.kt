// Stand-in: Firebase Storage is not served.
package com.google.firebase.storage

/** A storage task that is [finished] once it reaches its final state. */
abstract class StorageTask<T> {
    var finished = false

    abstract fun run()

    fun ensureFinalState() {
        finished = true
    }
}
