package app.tasks

/** Receives finished tasks. */
fun interface Reporter {
    fun report(task: Any?)
}

/** Where a request's [reporter] comes from. */
class ReportSource(val reporter: Reporter)

/** A target that kind 28 accepts. */
class Marker
