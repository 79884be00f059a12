package counting

/** Counts the requests still pending. */
class Limiter {
    var pendingCount = 0
}
