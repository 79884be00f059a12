package deferral

/** Work deferred until ready; [onReady] runs then. */
class Deferred {
    var onReady: Runnable? = null
}

/** Something that is released once. */
class Releaser {
    var released = false

    companion object {
        fun release(releaser: Releaser) {
            releaser.released = true
        }
    }
}
