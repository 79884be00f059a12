package state

/** Whether something was cancelled or completed. */
class Flags {
    var cancelled = false
    var completed = false
}
