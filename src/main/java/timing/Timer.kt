package timing

import common.Holder

/** Time [elapsed] since the settings in [holder] were fresh. */
class Timer(val holder: Holder) {
    var elapsed = 0L
}

/** Settings that [expired] after a time. */
class Settings {
    var expired = false
}
