package analytics

import android.os.SystemClock

/** Sends player events to its [listeners]. */
class EventCollector {
    val listeners = Listeners()

    fun currentEventTime(): Long = SystemClock.elapsedRealtime()

    fun sendEvent(time: Long, eventId: Int, action: EventAction) {
        listeners.forEach { it.onEvent(time, eventId, action) }
    }

    /** Told each event. */
    fun interface Listener {
        fun onEvent(time: Long, eventId: Int, action: EventAction)
    }

    /** The listeners, until released. */
    class Listeners : ArrayList<Listener>() {
        fun release() {
            clear()
        }
    }
}

/** What an event tells its listeners, by [kind]: 24 the player's release. */
class EventAction(val kind: Int)
