// Stand-in: an obfuscated class of the Flutter engine, which is not rebuilt here.
package io.flutter.plugin.platform

/** Records the last [flag] it was given. */
class r_2 {
    var flag: Boolean? = null

    fun i(flag: Boolean) {
        this.flag = flag
    }
}
