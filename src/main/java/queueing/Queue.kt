package queueing

import entries.Entry

/** Entries that run in order while none is [active]. */
class Queue {
    val items = mutableListOf<Entry>()
    var active: Any? = null
}
