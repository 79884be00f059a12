package app.tasks

import common.Pending
import util.Io

/** A backend whose state is tracked while it is awaited, with a [timer] for the wait. */
class Backend {
    var state = 0
        private set
    var timer: Pending? = null

    fun logWarning(message: String) {
        Io.log(2, "Backend", "%s", message)
    }

    fun setState(state: Int) {
        this.state = state
    }
}
