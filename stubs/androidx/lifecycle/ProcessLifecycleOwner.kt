// Stand-in: served only as AARs, and the owner's counters are private there.
package androidx.lifecycle

/** Counts the started and resumed activities of the process and sends its lifecycle to [registry]. */
class ProcessLifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = true
    var stopSent = true
    val registry = LifecycleRegistry()
}

/** Holds the state that the last event led to. */
class LifecycleRegistry {
    var currentState = Lifecycle.State.INITIALIZED

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        currentState = event.targetState
    }
}
