package requests

import app.tasks.ReportSource
import common.Supplier
import scheduling.Scheduler

/** A [call] for [source]'s tokens, whose result is handled on [scheduler]. */
class Request(val source: ReportSource, val call: Supplier, val scheduler: Scheduler)
