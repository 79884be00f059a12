package entries

/** One queued [runnable]. */
class Entry(val runnable: Runnable)
